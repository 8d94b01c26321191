/*
 * Drives the Submitted and Pending tabs of My Incident through a real form and server. savePending
 * fills the incident form and submits it with the network off, so the incident is stored locally
 * with its submitted flag "false". It then restores the network. One test syncs that incident and
 * checks the local row, the uploaded media, the server record and both lists. The other checks
 * that a delete needs the dialog's positive button. list and row find a tab page's RecyclerView
 * and a bound row. Both wait first, so views are read only after pending work has run.
 */
package com.app.gotv.fragment.incidencetabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.activity.AddIncidentActivity;
import com.app.gotv.activity.AddIncidentActivityTest;
import com.app.gotv.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** My Incident's Submitted and Pending tabs; a pending incident synced, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTabsTest {

    @Test
    public void pendingIncidentWithVideoIsUploadedPostedAndMarkedSubmitted() throws Exception {
        File video = savePending("Queue blocked", AddIncidentActivityTest.RECORD_VIDEO);
        HomeActivity home = AddIncidentActivityTest.backHome();
        TabLayout tabs = tabs(home);
        assertEquals("Submitted", tabs.getTabAt(0).getText().toString());
        assertEquals("Pending", tabs.getTabAt(1).getText().toString());
        // Pending is tab index 1 and Submitted is index 0, as the title checks above show.
        tabs.getTabAt(1).select();
        RecyclerView pending = list(home, MyIncidentPendingragment.class);
        assertEquals("Queue blocked", text(row(pending, 0), R.id.tv_incident_headline));

        row(pending, 0).findViewById(R.id.llSynched).performClick();
        // Polls until the first stored incident's flag, the third column, turns "true" after the
        // sync tap.
        TestSupport.waitUntil(() -> "true".equals(AddIncidentActivityTest.incidents().get(0)[2]));
        List<String[]> rows = AddIncidentActivityTest.incidents();
        assertEquals(1, rows.size());
        JSONObject stored = new JSONObject(rows.get(0)[1]);
        // The local row's id column must equal the _id inside its stored JSON.
        assertEquals(stored.getString("_id"), rows.get(0)[0]);
        assertEquals("Queue blocked", stored.getString("headline"));
        // The bytes of the local video file must match the object stored under the key in
        // media.video.
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                AddIncidentActivityTest.s3Object(stored.getJSONObject("media").getString("video")));
        // The server must answer 200 for the synced incident's id.
        assertEquals(200, AddIncidentActivityTest.get("incidents/" + stored.getString("_id")));
        // The synced incident leaves the Pending list.
        assertEquals(0, pending.getAdapter().getItemCount());

        tabs.getTabAt(0).select();
        RecyclerView submitted = list(home, MyIncidentSubmittedFragment.class);
        assertEquals("Queue blocked", text(row(submitted, 0), R.id.tv_incident_headline));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        savePending("Wrong entry", AddIncidentActivityTest.TAKE_IMAGE);
        HomeActivity home = AddIncidentActivityTest.backHome();
        tabs(home).getTabAt(1).select();
        RecyclerView pending = list(home, MyIncidentPendingragment.class);

        row(pending, 0).findViewById(R.id.llDelete).performClick();
        // The negative button keeps the incident. The positive button below deletes it and empties
        // the list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, AddIncidentActivityTest.incidents().size());

        row(pending, 0).findViewById(R.id.llDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AddIncidentActivityTest.incidents().isEmpty());
        assertEquals(0, pending.getAdapter().getItemCount());
    }

    /** Adds an incident offline through the form, so it waits in Pending; the network is back afterwards. */
    private static File savePending(String headline, int media) throws Exception {
        AddIncidentActivity form = AddIncidentActivityTest.openForm();
        File file = AddIncidentActivityTest.fillForm(form, headline, media);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network, so it can be put back after the offline submit.
        NetworkInfo network = manager.getActiveNetworkInfo();
        TestSupport.goOffline();
        form.findViewById(R.id.btn_add_incident).performClick();
        // Brings the saved network back, so a later sync can reach the server.
        shadowOf(manager).setActiveNetworkInfo(network);
        // The submit stores the incident with its flag "false", which marks it as pending.
        assertEquals("false", AddIncidentActivityTest.incidents().get(0)[2]);
        return file;
    }

    private static TabLayout tabs(HomeActivity home) {
        return home.findViewById(R.id.tabs);
    }

    /** The list of the tab's page of the given class. */
    public static RecyclerView list(HomeActivity home, Class<? extends Fragment> page) {
        // The condition is already true, so this call serves only for what waitUntil does before
        // its check.
        TestSupport.waitUntil(() -> true);
        // The tab pages are child fragments of the fragment in change_fragment. The first child of
        // the requested class supplies the list.
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.change_fragment);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rv_incident);
            }
        }
        // Fails the test when no child page matches the requested class.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    public static View row(RecyclerView list, int position) {
        TestSupport.waitUntil(() -> true);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a button of the confirm dialog shown last. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.waitUntil(() -> true);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
