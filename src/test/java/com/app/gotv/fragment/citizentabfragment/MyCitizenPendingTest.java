/*
 * Exercises the Pending tab of My Citizen, which lists the citizen rows stored with submitted =
 * 'false'. Each test logs in a new worker, writes pending rows through savePending, opens Home, My
 * Citizen and Pending by taps, and acts on the first row. Syncing must upload the photo to S3,
 * post the citizen, and turn the row into a submitted one holding the server's record. Delete asks
 * first, and offline taps, server refusals and a broken row all leave the row pending. Results are
 * read from the citizen table and the list adapters; home holds the activity that selectTab acts
 * on.
 */
package com.app.gotv.fragment.citizentabfragment;

import static com.app.gotv.TestSupport.goOffline;
import static com.app.gotv.TestSupport.logInNewWorker;
import static com.app.gotv.TestSupport.popupText;
import static com.app.gotv.TestSupport.savePendingCitizen;
import static com.app.gotv.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;
import com.app.gotv.R;
import com.app.gotv.activity.HomeActivity;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.sessionManagement.AppSession;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

/** My Citizen -> Pending, the citizens AddCitizenActivity saved: sync and delete. */
@RunWith(RobolectricTestRunner.class)
public class MyCitizenPendingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Home activity opened most recently; selectTab needs it to be set.
     */
    private Activity home;

    @Test
    public void syncUploadsPhotoPostsCitizenAndRefreshesSubmittedList() throws Exception {
        logInNewWorker();
        File photo = savePending("Ama Asante", "VT5210407", null);
        // The photo's bytes are read before syncing so the uploaded object can be compared with
        // the original.
        byte[] bytes = IOUtils.toByteArray(new FileInputStream(photo));
        RecyclerView pending = openPendingTab();
        assertEquals(1, pending.getAdapter().getItemCount());
        assertEquals("Ama Asante", rowText(pending, R.id.tv_home_name));

        rowView(pending, R.id.llSync).performClick();
        // The wait ends when the row becomes submitted, and the S3 and database checks below
        // depend on that.
        waitUntil(() -> count("submitted = 'true'") == 1);

        // the photo is in the bucket byte for byte
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("S3RVER", "S3RVER"));
        s3.setRegion(RegionUtils.getRegion("us-east-1"));
        // The key is the test prefix plus the photo's file name, so a file IMG_123.jpg is stored
        // as gotv-test/IMG_123.jpg in the gotv-media bucket.
        String key = "gotv-test/" + photo.getName();
        assertArrayEquals(bytes, IOUtils.toByteArray(s3.getObject("gotv-media", key).getObjectContent()));

        // the pending row is gone; the submitted list holds the server's citizen
        assertEquals(0, count("submitted = 'false'"));
        assertEquals(0, pending.getAdapter().getItemCount());
        // The stored userList is the server's citizen JSON, not the local draft. Its _id must
        // match inc_id, the nested advocation and branchName are kept, image ends with the bucket
        // path of the upload, and status is 1.
        JSONObject citizen = new JSONObject(column("userList", "submitted = 'true'"));
        assertEquals(citizen.getString("_id"), column("inc_id", "submitted = 'true'"));
        assertEquals("Ama Asante", citizen.getString("name"));
        assertEquals("Better roads", citizen.getJSONObject("advocation").getString("description"));
        assertEquals("Market Square Branch", citizen.getJSONObject("branchName").getString("name"));
        assertTrue(citizen.getString("image").endsWith("/gotv-media/" + key));
        assertEquals("1", column("status", "submitted = 'true'"));

        // and the Submitted tab lists it
        selectTab(0);
        // Tab 0 is Submitted, whose list is rv_home.
        RecyclerView submitted = home.findViewById(R.id.rv_home);
        assertEquals(1, submitted.getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        logInNewWorker();
        savePending("Kofi Mensah", "VT5210400", null);
        RecyclerView pending = openPendingTab();

        rowView(pending, R.id.llDelete).performClick();
        // The negative button keeps both the table row and the adapter item; the positive one
        // removes both.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("submitted = 'false'"));
        assertEquals(1, pending.getAdapter().getItemCount());

        rowView(pending, R.id.llDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("submitted = 'false'"));
        assertEquals(0, pending.getAdapter().getItemCount());
    }

    @Test
    public void offlineTapWaitsAndRefusedCitizenStaysPending() throws Exception {
        logInNewWorker();
        // a referral whose referrer the server does not know
        savePending("Yaw Appiah", "VT5210428", "0123456789abcdef01234567");
        RecyclerView pending = openPendingTab();

        // The network saved here is put back after the offline tap.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        goOffline();
        // The number of shown dialogs stays the same, so an offline tap opens no loader.
        int shown = ShadowDialog.getShownDialogs().size();
        rowView(pending, R.id.llSync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No  Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // online again: the server's refusal is shown and the citizen stays pending
        shadowOf(manager).setActiveNetworkInfo(network);
        rowView(pending, R.id.llSync).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_content) != null);
        // The server's reason is shown in a popup, and the table keeps the citizen pending with no
        // submitted row added.
        assertEquals("Unknown referred_by", popupText());
        assertEquals(1, count("submitted = 'false'"));
        assertEquals(0, count("submitted = 'true'"));
    }

    /* a stored row without its region: the failure is shown, the loader closes and the row stays pending */
    @Test
    public void rowLackingRegionShowsFailure() throws Exception {
        logInNewWorker();
        savePending("Esi Owusu", "VT5210411", null);
        // The region key is stripped from the stored JSON and written back. The UPDATE has no
        // WHERE and rewrites every citizen row; here there is exactly one.
        JSONObject row = new JSONObject(column("userList", "submitted = 'false'"));
        row.remove("region");
        new SQLiteHelper(context).getWritableDatabase().execSQL("UPDATE citizen SET userList = ?", new Object[]{row.toString()});
        RecyclerView pending = openPendingTab();

        rowView(pending, R.id.llSync).performClick();
        // The latest dialog right after the tap is the loader, and it must close even though
        // syncing failed.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loader.isShowing());
        // The toast carries the exception's text, which names NullPointerException here.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
        assertEquals(1, count("submitted = 'false'"));
    }

    /* the server already holds a voter that waits here too: the refresh keeps the server's row */
    @Test
    public void refreshReplacesPendingRowOfServerCitizen() throws Exception {
        logInNewWorker();
        // One citizen is on the server before the tab opens, and a second is posted afterwards
        // under the voter id of a row that is also still pending. Syncing one pending row then
        // refreshes from the server. Three voter ids are then submitted and none pending, so the
        // server's row replaced the local pending one.
        MyCitizenSubmittedTest.postCitizen("Kwame Boateng", "VT5210420", "0241234567", null);
        savePending("Akua Darko", "VT5210421", null);
        savePending("Efua Sarpong", "VT5210422", null);
        home = MyCitizenSubmittedTest.openMyCitizen(1);
        MyCitizenSubmittedTest.postCitizen("Efua Sarpong", "VT5210422", "0241234567", null);
        selectTab(1);

        rowView(home.findViewById(R.id.rv_incident), R.id.llSync).performClick();
        waitUntil(() -> count("submitted = 'true'") == 3);
        assertEquals(0, count("submitted = 'false'"));
    }

    /** A pending row as AddCitizenActivity.saveCitizen writes it, with the session's area; returns its photo. */
    private File savePending(String name, String voterId, String referredBy) throws Exception {
        File photo = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        // 150 KiB of random bytes gives the upload a real body that can be checked byte for byte.
        byte[] bytes = new byte[150 * 1024];
        new Random().nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        AppSession session = AppSession.getInstance(context);
        // The area comes from the session the login filled. branchName renames the branch fields:
        // branch_code becomes _id and _id becomes branchId.
        JSONObject branch = new JSONObject(session.getBranchData());
        JSONObject citizen = new JSONObject().put("name", name).put("gender", "F").put("DOB", "1990-04-12")
                .put("occupation", "Trader").put("contact", "0241234567").put("address", "12 Market Road")
                .put("voter_id", voterId)
                .put("advocation", new JSONObject().put("_id", "a2").put("description", "Better roads"))
                .put("position_status", new JSONObject().put("_id", "2").put("description", "MEMBER"))
                .put("region", new JSONObject(session.getRegionData()))
                .put("electoral_area", new JSONObject(session.getElectorailData()))
                .put("constituency", new JSONObject(session.getConstituencyData()))
                .put("branchName", new JSONObject().put("_id", branch.optString("branch_code"))
                        .put("branchId", branch.optString("_id")).put("name", branch.optString("name")));
        // referred_by is set only when given, as for the offline test's unknown referrer.
        if (referredBy != null) {
            citizen.put("referred_by", referredBy);
        }
        // image holds the local file path; after syncing, the stored record's image is the
        // uploaded object's URL instead.
        citizen.put("image", photo.getPath());
        savePendingCitizen(context, voterId, citizen);
        return photo;
    }

    /** Home -> My Citizen -> Pending, as the user taps them; returns the pending list. */
    private RecyclerView openPendingTab() {
        // Home is built without an intent and relies on the session the login left.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.act_home_ll_my_citizen).performClick();
        // Idling lets the My Citizen fragment and its tabs attach before tab 1 is selected.
        shadowOf(Looper.getMainLooper()).idle();
        selectTab(1);
        return home.findViewById(R.id.rv_incident);
    }

    private void selectTab(int index) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling after the selection lets the tab's fragment bind its list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View rowView(RecyclerView list, int id) {
        // Idling first lets layout finish, because findViewHolderForAdapterPosition gives null for
        // a position that is not bound.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private String rowText(RecyclerView list, int id) {
        return ((TextView) rowView(list, id)).getText().toString();
    }

    private void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message text identifies the delete confirmation, so any other latest dialog fails
        // here.
        assertEquals("Are you sure you want to Delete?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either button must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private int count(String where) {
        // The where text goes into the SQL as it is; the callers pass fixed conditions on
        // submitted.
        try (Cursor cursor = new SQLiteHelper(context).getReadableDatabase()
                .rawQuery("SELECT * FROM citizen WHERE " + where, null)) {
            return cursor.getCount();
        }
    }

    private String column(String column, String where) {
        try (Cursor cursor = new SQLiteHelper(context).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM citizen WHERE " + where, null)) {
            // Fails unless a row matches, and only the first matching row's column is returned.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
