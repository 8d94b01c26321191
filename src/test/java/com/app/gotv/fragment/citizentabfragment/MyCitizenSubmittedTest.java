/*
 * Checks the Submitted page of the My Citizen tab against a live server. Each test logs in a fresh
 * worker with logInNewWorker, stores citizens through postCitizen, then calls openMyCitizen, which
 * waits until the home screen has saved that many submitted rows before tapping the tab. The tests
 * then read rows through row and text, and check the badge and the intents that the row's buttons
 * start. The helpers are public and static, so other tests can build the same state.
 */
package com.app.gotv.fragment.citizentabfragment;

import static com.app.gotv.TestSupport.logInNewWorker;
import static com.app.gotv.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.activity.DetailActivity;
import com.app.gotv.activity.HomeActivity;
import com.app.gotv.adapter.HomeAdapter;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** My Citizen -> Submitted: the worker's citizens from the server, badge, call, SMS, detail. */
@RunWith(RobolectricTestRunner.class)
public class MyCitizenSubmittedTest {

    @Test
    public void listShowsCitizensWithGoldBadgeCallSmsAndDetail() throws Exception {
        // A fresh worker starts with no citizens, so the counts below hold only the citizens this
        // test posts.
        logInNewWorker();
        String first = postCitizen("Ama Asante", "VT5210407", "0241234567", null);
        // Adds four more with distinct voter ids, so the first one posted plus these four make the
        // five that openMyCitizen waits for.
        for (int i = 1; i < 5; i++) {
            postCitizen("Citizen " + i, "VT900000" + i, "020000000" + i, null);
        }
        Activity home = openMyCitizen(5);
        RecyclerView list = home.findViewById(R.id.rv_home);
        assertEquals(5, list.getAdapter().getItemCount());
        // five citizens nobody referred: Gold
        assertEquals("Gold", ((TextView) home.findViewById(R.id.tvGold)).getText().toString());

        // The test expects the first citizen posted at position 0.
        View row = row(list, 0);
        assertEquals("Ama Asante", text(row, R.id.tv_home_name));
        assertEquals("0241234567", text(row, R.id.tv_home_phone));
        assertEquals("Stand By", text(row, R.id.tv_home_status));
        // The shown branch is not the posted branchName "b1", so the row does not take it from
        // that field.
        assertEquals("Market Square Branch", text(row, R.id.tv_home_branch));

        row.findViewById(R.id.ivCall).performClick();
        // getNextStartedActivity hands out started intents one at a time, so each is read right
        // after its click.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0241234567", call.getDataString());

        row.findViewById(R.id.ivSms).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:0241234567", sms.getDataString());

        row.findViewById(R.id.ll_adapter_home_parent).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("status"));
        assertEquals("Ama Asante", new JSONObject(detail.getStringExtra("citizenData")).getString("name"));
    }

    @Test
    public void thirtyCitizensShowPlatinum() throws Exception {
        logInNewWorker();
        String referrer = postCitizen("Citizen 0", "VT9100000", "0200000000", null);
        for (int i = 1; i < 30; i++) {
            // The voter id is padded to two digits for i below 10, so ids run VT9100001 to
            // VT9100029 and stay distinct. Citizens 1 to 4 have no referrer and citizens 5 to 29
            // name the first. That gives 5 unreferred citizens and 25 referred ones, 30 in all.
            postCitizen("Citizen " + i, "VT91000" + (i < 10 ? "0" : "") + i, "0200000000", i < 5 ? null : referrer);
        }
        Activity home = openMyCitizen(30);
        assertEquals("Platinum", ((TextView) home.findViewById(R.id.tvGold)).getText().toString());
    }

    @Test
    public void homeAdapterListsTheCitizenRecordsItIsGiven() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(new HomeAdapter(activity, new JSONArray().put(new JSONObject().put("name", "Ama Asante"))));
        assertEquals("Ama Asante", text(row(list, 0), R.id.tv_home_name));
    }

    /* the pages end with the tab: leaving My Citizen stops them; a denied call permission is not asked again */
    @Test
    public void pagesEndWithTabAndDeniedCallIsNotAskedAgain() throws Exception {
        logInNewWorker();
        Activity home = openMyCitizen(0);
        // Finds the fragment that hosts the list, so its permission callback can be called
        // directly.
        Fragment page = FragmentManager.findFragment(home.findViewById(R.id.rv_home));
        // Keeps the last permission request made while opening the tab. If a denial led to a new
        // request, that new one would replace it and assertSame would fail.
        Object asked = shadowOf(home).getLastRequestedPermission();
        // Request code 1 and a denied CALL_PHONE are fed to the page as if the user had refused.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(asked, shadowOf(home).getLastRequestedPermission());

        // Tapping the Home item leaves My Citizen. The page must then be out of the resumed state.
        home.findViewById(R.id.act_home_ll_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isResumed());
    }

    /** A citizen of the worker's area stored on the server as the Pending tab POSTs it; returns its id. */
    public static String postCitizen(String name, String voterId, String contact, String referredBy) throws Exception {
        // Every field except referred_by is fixed. Only the name, voter id and contact change
        // between calls.
        JSONObject body = new JSONObject().put("name", name).put("gender", "F").put("DOB", "1990-04-12")
                .put("occupation", "Trader").put("contact", contact).put("address", "12 Market Road")
                .put("voter_id", voterId).put("advocation", "a2").put("position_status", "2").put("region", "r1")
                .put("electoral_area", "e1").put("constituency", "c1").put("branch_code", "HC-MW-01")
                .put("branchName", "b1").put("image", "gotv-test/none.jpg");
        // referred_by is left out of the body entirely when null, rather than sent as an empty
        // value.
        if (referredBy != null) {
            body.put("referred_by", referredBy);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstant.URL_POST_ADD_CITIZEN).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Uses the access token that the logged-in session holds, so the citizen belongs to that
        // worker.
        connection.setRequestProperty("Authorization",
                "Bearer " + AppSession.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Checks for status 200 before reading the body, so a rejected post fails here and not as
        // a JSON parse error.
        assertEquals(200, connection.getResponseCode());
        // The "\\A" delimiter makes the Scanner return the whole body as a single token.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // The new citizen's id is read from response._id.
            return new JSONObject(in.next()).getJSONObject("response").getString("_id");
        }
    }

    /** Home (which stores the worker's citizens as submitted rows) -> My Citizen, as the user taps them. */
    public static Activity openMyCitizen(int citizens) {
        Context context = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls until the citizen table holds exactly this many rows with submitted = 'true'. This
        // keeps the tab from being opened before the home screen has stored the server's list.
        waitUntil(() -> DatabaseUtils.queryNumEntries(new SQLiteHelper(context).getReadableDatabase(),
                "citizen", "submitted = 'true'") == citizens);
        home.findViewById(R.id.act_home_ll_my_citizen).performClick();
        // Idling the main looper lets the fragment transaction and the list binding finish before
        // the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The row at a position of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Scrolling first and then idling lays out the row, so a holder exists for any position
        // that is in range.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
