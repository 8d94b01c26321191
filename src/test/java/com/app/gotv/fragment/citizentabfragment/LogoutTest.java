/*
 * Logs in a new worker, opens Home with the login intent, switches to My Citizen, taps its menu
 * icon and confirms the logout dialog. A successful logout must start SplashActivity, finish Home,
 * delete the gotv database, clear the login flag, and make the server answer the old token with
 * 401. With a stale token, the server's refusal is shown as a toast and nothing is cleared.
 * Started screens are read by draining the activity's intent queue.
 */
package com.app.gotv.fragment.citizentabfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.activity.HomeActivity;
import com.app.gotv.activity.SplashActivity;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.sessionManagement.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Log out from the My Citizen tab's menu icon. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /* Home as login opens it, then the My Citizen tab, its menu icon and the dialog's yes */
    private FragmentActivity confirmLogout(Intent home) {
        FragmentActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        activity.findViewById(R.id.act_home_ll_my_citizen).performClick();
        // The tab change goes through the fragment manager, so the fragment must be waited for
        // before its view can be used.
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.change_fragment) instanceof CitizenMainTabFragment);
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.change_fragment);
        tab.requireView().findViewById(R.id.iv_option_menu).performClick();
        // The dialog is captured before the tap; its question must be the logout_app string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.logout_app), TestSupport.popupText());
        dialog.findViewById(R.id.popup_yes_btn).performClick();
        return activity;
    }

    /* drains the screens the activity started (the location permission request among them) */
    private static boolean splashStarted(FragmentActivity activity) {
        // Each started intent is consumed, and intents with no component, such as the permission
        // request, are skipped. A later call therefore sees only screens started since the
        // previous one.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /* PUT users/logout ends the token, the database goes, the session is logged out, Splash opens */
    @Test
    public void logoutClearsSessionAndDatabaseThenOpensSplash() throws Exception {
        Intent home = TestSupport.logIn(TestSupport.newWorker(), TestSupport.PASSWORD);
        String token = AppSession.getInstance(context).getAccessToken();

        FragmentActivity activity = confirmLogout(home);
        // Checked before the wait, so the missing file afterwards is shown to come from the
        // logout.
        assertTrue(context.getDatabasePath("gotv").exists());
        TestSupport.waitUntil(() -> splashStarted(activity));

        assertTrue(activity.isFinishing());
        assertFalse(context.getDatabasePath("gotv").exists());
        assertFalse(AppSession.getInstance(context).getUserLogin());
        // The token saved before logout must now get 401 from an endpoint that needs it, so the
        // logout ended it on the server and not only on the device.
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstant.URL_GET_ALL_CITIZEN).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, connection.getResponseCode());
    }

    /* a refused logout shows the server's message and keeps the session and the data */
    @Test
    public void refusedLogoutKeepsSession() throws Exception {
        Intent home = TestSupport.logIn(TestSupport.newWorker(), TestSupport.PASSWORD);
        // A stale token makes the server refuse the logout call, and the toast carries the
        // server's message.
        AppSession.getInstance(context).setToken("stale", "stale");

        FragmentActivity activity = confirmLogout(home);
        TestSupport.waitUntil(() -> "Unauthorized: please log in again".equals(ShadowToast.getTextOfLatestToast()));

        // Splash is not among the screens started, and both the login flag and the database file
        // survive the refusal.
        assertFalse(splashStarted(activity));
        assertTrue(AppSession.getInstance(context).getUserLogin());
        assertTrue(context.getDatabasePath("gotv").exists());
    }
}
