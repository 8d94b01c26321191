/*
 * Robolectric tests that drive HomeActivity after a real login. Each test except the last logs a
 * fresh worker in through TestSupport, builds Home with the intent that login produced, and waits
 * until the home list has rows before clicking. Fragment checks idle the main looper first so that
 * queued fragment transactions reach the container. Started screens are read off the shadow
 * activity's queue in launch order. The FAB test seeds pending citizen rows directly so that the
 * number without a referrer can be pushed to the limit.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.fragment.HomeFragment;
import com.app.gotv.fragment.citizentabfragment.CitizenMainTabFragment;
import com.app.gotv.fragment.citizentabfragment.MyCitizenSubmittedTest;
import com.app.gotv.fragment.incidencetabs.IncidenceTabFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** HomeActivity: tabs, the FAB and its limit of five unreferred citizens, Back, the location permission. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tabsLoadTheirScreensTheFabAddsACitizenOrAnIncidentAndBackOnHomeAsksToClose() throws Exception {
        // Location is granted before creation, so no permission request is pending when the FAB is
        // clicked.
        HomeActivity home = openHome(true);
        assertTrue(shown(home) instanceof HomeFragment);
        home.findViewById(R.id.fab).performClick();
        // On the home tab the FAB opens AddCitizenActivity with type "1"; assertStarted consumes
        // that start so later checks see only newer ones.
        assertEquals("1", assertStarted(home, AddCitizenActivity.class).getStringExtra("type"));

        home.findViewById(R.id.act_home_ll_my_citizen).performClick();
        assertTrue(shown(home) instanceof CitizenMainTabFragment);
        // Back from the citizen tab switches to HomeFragment instead of asking to close, unlike
        // Back on the home tab further down.
        home.onBackPressed();
        assertTrue(shown(home) instanceof HomeFragment);

        home.findViewById(R.id.act_home_ll_my_incident).performClick();
        assertTrue(shown(home) instanceof IncidenceTabFragment);
        // On the incident tab the same FAB opens AddIncidentActivity instead.
        home.findViewById(R.id.fab).performClick();
        assertStarted(home, AddIncidentActivity.class);

        home.findViewById(R.id.act_home_ll_home).performClick();
        assertTrue(shown(home) instanceof HomeFragment);
        home.onBackPressed();
        assertEquals("Do you want to close the app?", TestSupport.popupText());
        // Confirming with the popup's yes button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_yes_btn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theFabRefusesANewCitizenOnceFiveWithoutAReferrerExist() throws Exception {
        HomeActivity home = openHome(true);
        // Rows 1 to 3 leave out referred_by and row 4 stores an explicit JSON null, so both forms
        // count as having no referrer.
        for (int i = 1; i <= 4; i++) {
            saveCitizen(home, "VT900000" + i, i == 4 ? JSONObject.NULL : null);
        }
        // A row with a referrer is not counted, so four unreferred rows still let the FAB open the
        // form.
        saveCitizen(home, "VT9000009", "c-referrer");
        home.findViewById(R.id.fab).performClick();
        assertEquals("1", assertStarted(home, AddCitizenActivity.class).getStringExtra("type"));

        // A fifth unreferred row reaches the limit: the next click shows the not_Add_citizen popup
        // and starts nothing.
        saveCitizen(home, "VT9000005", null);
        home.findViewById(R.id.fab).performClick();
        assertEquals(home.getString(R.string.not_Add_citizen), TestSupport.popupText());
        // The refusal also holds from the citizen tab; neither click leaves a started activity
        // behind.
        home.findViewById(R.id.act_home_ll_my_citizen).performClick();
        home.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void locationIsAskedForAndReadWithTheFabStillOnHomeAndItsSettingsOfferedWhenOff() throws Exception {
        // Without the grant, creating Home requests ACCESS_FINE_LOCATION as its first requested
        // permission.
        HomeActivity home = openHome(false);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The grant goes into the shadow application before the result is delivered, so later
        // permission checks in the activity see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the providers still on, no AlertDialog follows the grant.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(home).getNextStartedActivity(); // the permission dialog
        home.findViewById(R.id.fab).performClick();
        assertStarted(home, AddCitizenActivity.class);

        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are turned off before a new Home is built; that Home
        // shows an AlertDialog whose positive button opens the location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /* Home opened again (the phone turned, a second launch) stores the worker's citizens again, one row each */
    @Test
    public void openingHomeAgainKeepsOneRowPerCitizen() throws Exception {
        // The worker's citizen already exists on the server, and a row is stored by the earlier
        // screens, before this extra launch of Home.
        TestSupport.logInNewWorker();
        MyCitizenSubmittedTest.postCitizen("Ama Asante", "VT5210407", "0241234567", null);
        MyCitizenSubmittedTest.openMyCitizen(1);
        // Resetting goldValue to -1 makes the wait below end only once this launch sets it to 1
        // again.
        HomeActivity.goldValue = -1;
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.waitUntil(() -> HomeActivity.goldValue == 1);
        // Exactly one row in the citizen table shows that storing again replaced the citizen
        // rather than adding a second copy.
        assertEquals(1, DatabaseUtils.queryNumEntries(
                new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "citizen"));
    }

    /* Home as a new worker reaches it after logging in; location granted beforehand or not */
    private static HomeActivity openHome(boolean locationGranted) throws Exception {
        // Granting before build means the activity already has the permission during onCreate.
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // logIn returns the intent the login screen started, so Home receives the same extras a
        // real login passes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                TestSupport.logIn(TestSupport.newWorker(), TestSupport.PASSWORD)).setup().get();
        // A child in rv_home means the home data has loaded; tests click only on a filled screen.
        TestSupport.waitUntil(() -> ((RecyclerView) home.findViewById(R.id.rv_home)).getChildCount() > 0);
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        // Pending fragment commits apply only when the looper runs, so the fragment is read after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.change_fragment);
    }

    private static Intent assertStarted(Activity activity, Class<?> screen) {
        // getNextStartedActivity pops the oldest unread start; if nothing started, getComponent
        // throws and the test fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /* a pending citizen row as AddCitizenActivity stores it; referredBy null leaves the key out */
    private static void saveCitizen(Activity activity, String voterId, Object referredBy) throws Exception {
        // referredBy null omits the key, JSONObject.NULL stores an explicit null, and a string
        // stores a referrer.
        JSONObject citizen = new JSONObject().put("name", "Citizen " + voterId).put("voter_id", voterId);
        if (referredBy != null) {
            citizen.put("referred_by", referredBy);
        }
        TestSupport.savePendingCitizen(activity, voterId, citizen);
    }
}
