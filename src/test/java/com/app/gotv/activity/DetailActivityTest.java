/*
 * Tests DetailActivity as it is opened from the Submitted list of My Citizen, using citizens
 * posted to the server through MyCitizenSubmittedTest's helpers. seed logs a new worker in and
 * posts a referrer and a citizen that it referred. openDetail opens My Citizen once, taps a row
 * and builds the detail from the intent the tap started. Status changes are checked on both sides:
 * serverStatus reads the server's citizen list and localStatus reads the submitted row of the
 * citizen table.
 */
package com.app.gotv.activity;

import static com.app.gotv.TestSupport.goOffline;
import static com.app.gotv.TestSupport.logInNewWorker;
import static com.app.gotv.TestSupport.popupText;
import static com.app.gotv.TestSupport.waitUntil;
import static com.app.gotv.fragment.citizentabfragment.MyCitizenSubmittedTest.openMyCitizen;
import static com.app.gotv.fragment.citizentabfragment.MyCitizenSubmittedTest.postCitizen;
import static com.app.gotv.fragment.citizentabfragment.MyCitizenSubmittedTest.row;
import static com.app.gotv.fragment.citizentabfragment.MyCitizenSubmittedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.sessionManagement.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A citizen's detail, opened from My Citizen -> Submitted. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Set by seed to the ids postCitizen returned, so later checks can look each citizen up on the
     * server and in the local table.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private String referrer;
    private String referral;
    /**
     * Opened on the first openDetail and reused, so a second detail in one test taps the same
     * list.
     */
    private Activity home;

    /**
     * The referrer's detail shows its fields, verification labels and its one referral. Confirming
     * Voted must then set status 2 on the server and locally.
     */
    @Test
    public void detailShowsCitizenAndReferralsThenMarksVoted() throws Exception {
        seed();
        Activity detail = openDetail(0);
        assertEquals("Ama Asante", field(detail, R.id.tv_home_name));
        assertEquals("Female", field(detail, R.id.tv_home_gender));
        assertEquals("Trader", field(detail, R.id.tv_home_occupation));
        assertEquals("0241234567", field(detail, R.id.tv_home_phone));
        assertEquals("VT9999999", field(detail, R.id.tv_home_voter_id));
        assertEquals("Coastal Region", field(detail, R.id.tv_home_regions));
        assertEquals("Harbour Central", field(detail, R.id.tv_home_constituency));
        assertEquals("Market Ward", field(detail, R.id.tv_home_electrol));
        assertEquals("Market Square Branch", field(detail, R.id.tv_home_branch));
        assertEquals("Better roads", field(detail, R.id.tv_home_advocating));
        assertEquals("MEMBER", field(detail, R.id.tv_home_position_status));
        assertEquals("Stand By", field(detail, R.id.tv_home_status));
        // the worker's branch and its code are right; the voter id is not on the register
        assertEquals("Verified", field(detail, R.id.tv_branch_verification));
        assertEquals("Not Verified", field(detail, R.id.tv_voterId_verification));
        assertEquals("Verified", field(detail, R.id.tv_citizrn_branch_verification));

        // the citizen referred one: listed, and more may be added
        RecyclerView referrals = detail.findViewById(R.id.rv);
        assertEquals(1, referrals.getAdapter().getItemCount());
        View referralRow = row(referrals, 0);
        assertEquals("Kofi Mensah", text(referralRow, R.id.tv_detail_name));
        assertEquals("Submitted", text(referralRow, R.id.tv_detail_status));
        assertEquals("Add Referral", field(detail, R.id.tv_referred));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add_refferal).getVisibility());
        // ll_detail_parent is the referrer panel, hidden here because this citizen was referred by
        // no one.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_parent).getVisibility());

        // Voted, once confirmed, is sent and the list is read again from the server
        detail.findViewById(R.id.btn_add_voted).performClick();
        // The tap only asks for confirmation; nothing is sent until Yes is tapped.
        assertEquals(context.getString(R.string.change_status), popupText());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_yes_btn).performClick();
        waitUntil(detail::isFinishing);
        // The referrer moves to status 2 while the referral keeps 1, so only the citizen shown was
        // changed.
        assertEquals(2, serverStatus(referrer));
        assertEquals("2", localStatus(referrer));
        assertEquals("1", localStatus(referral));
    }

    /**
     * Position 1 is the referral. It shows its referrer's panel instead of the Add Referral
     * button.
     */
    @Test
    public void referralShowsReferrerAndAddReferralOpensTheForm() throws Exception {
        seed();
        Activity detail = openDetail(1);
        assertEquals("Referred By", field(detail, R.id.tv_referred));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_detail_parent).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_add_refferal).getVisibility());
        View panel = detail.findViewById(R.id.ll_detail_parent);
        assertEquals("Ama Asante", text(panel, R.id.tv_detail_name));
        assertEquals("Coastal Region", text(panel, R.id.tv_detail_regions));
        assertEquals("Market Square Branch", text(panel, R.id.tv_detail_branch));
        assertEquals("Stand By", text(panel, R.id.tv_detail_status));

        // Same Home list, so position 0 is the referrer. Its Add Referral starts the form with the
        // referrer's id as userId and closes the detail.
        Activity referrerDetail = openDetail(0);
        referrerDetail.findViewById(R.id.btn_add_refferal).performClick();
        Intent form = shadowOf(referrerDetail).getNextStartedActivity();
        assertEquals(AddCitizenActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(referrer, form.getStringExtra("userId"));
        assertTrue(referrerDetail.isFinishing());
    }

    /**
     * No only closes the confirmation. Offline, a status tap gives a toast without opening a new
     * confirmation, and the server keeps status 1.
     */
    @Test
    public void statusChangeNeedsConfirmationAndNetwork() throws Exception {
        seed();
        Activity detail = openDetail(0);
        detail.findViewById(R.id.btn_add_stand_by).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.popup_no_btn).performClick();
        assertFalse(confirm.isShowing());

        goOffline();
        detail.findViewById(R.id.btn_add_voted).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one closed before, so offline no confirmation was opened.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertFalse(detail.isFinishing());
        assertEquals(1, serverStatus(referrer));
    }

    /**
     * The detail is built directly from a citizenData JSON that has no referred_to list, so no
     * login or server call is needed.
     */
    @Test
    public void citizenWithoutReferredToListOffersAddReferral() throws Exception {
        JSONObject citizen = new JSONObject().put("name", "Yaw Boateng").put("status", 1)
                .put("advocation", new JSONObject().put("description", "Better roads"));
        Intent intent = new Intent(context, DetailActivity.class).putExtra("citizenData", citizen.toString())
                .putExtra("status", "1").putExtra("id", "c1");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Add Referral", field(detail, R.id.tv_referred));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add_refferal).getVisibility());
    }

    /** A citizen of the worker (voter id not registered) and one it referred. */
    private void seed() throws Exception {
        // The citizens belong to the new worker, so the Submitted list holds just these two.
        logInNewWorker();
        referrer = postCitizen("Ama Asante", "VT9999999", "0241234567", null);
        // The referrer's id as the last argument makes Kofi Mensah its referral; null gives the
        // first citizen no referrer.
        referral = postCitizen("Kofi Mensah", "VT5210400", "0240000002", referrer);
    }

    /** Taps the row of the Submitted list and opens the detail the way the tap starts it. */
    private Activity openDetail(int position) {
        if (home == null) {
            home = openMyCitizen(2);
        }
        row(home.findViewById(R.id.rv_home), position).findViewById(R.id.ll_adapter_home_parent).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Searches the whole window's decor view, so views outside the activity's content view are
     * found too.
     */
    private static String field(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Only the submitted copy of the citizen is read; the assertion fails when no such row exists.
     */
    private String localStatus(String id) {
        try (Cursor cursor = new SQLiteHelper(context).getReadableDatabase()
                .rawQuery("SELECT status FROM citizen WHERE inc_id = ? AND submitted = 'true'", new String[]{id})) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** The citizen's status as the server keeps it. */
    private int serverStatus(String id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstant.URL_GET_ALL_CITIZEN).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + AppSession.getInstance(context).getAccessToken());
        // The \A delimiter makes next() return the whole response body as one string.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            JSONArray citizens = new JSONObject(in.next()).getJSONArray("response");
            // Scans the response array for the matching _id; no match falls through to the
            // AssertionError below.
            for (int i = 0; i < citizens.length(); i++) {
                if (citizens.getJSONObject(i).getString("_id").equals(id)) {
                    return citizens.getJSONObject(i).getInt("status");
                }
            }
        }
        throw new AssertionError("no citizen " + id);
    }
}
