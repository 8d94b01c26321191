/*
 * Starts the launcher SplashActivity under different conditions and reads which activity it starts
 * next. A cached voter sends it to Home at once, even with no network, and it prunes submitted
 * citizen rows on the way. With nothing cached and a network, it waits on the main looper and then
 * picks Login or Home by the session's login flag. Offline with nothing cached, it shows an
 * offline dialog whose Try Again restarts Splash only once connectivity is back. Network state is
 * switched through TestSupport.goOffline and the ConnectivityManager shadow.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.sessionManagement.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher activity routes by the voter cache, the network and the session. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(context, SplashActivity.class)).setup().get();
    }

    /**
     * Returns the class name of the next intent the activity started, or null if it started none.
     * Each call consumes that intent from the shadow's queue.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /* with voters cached Home opens at once, even offline; submitted citizens are cleared, pending ones stay */
    @Test
    public void cachedVotersOpenHomeAtOnceEvenOffline() {
        // One voter row is enough cache to skip the delay. The two citizen rows differ only in
        // submitted, so the row that survives shows which state gets cleared.
        SQLiteDatabase db = new SQLiteHelper(context).getWritableDatabase();
        ContentValues voter = new ContentValues();
        voter.put(SQLiteHelper.KEY_VOTER_ID, "VT5210400");
        voter.put(SQLiteHelper.KEY_NAME, "Kofi Mensah");
        db.insert(SQLiteHelper.TABLE_VOTERS, null, voter);
        for (String submitted : new String[]{"true", "false"}) {
            ContentValues citizen = new ContentValues();
            citizen.put(SQLiteHelper.KEY_USERLIST, "{}");
            citizen.put(SQLiteHelper.KEY_SUBMITTED_OR_NOT, submitted);
            citizen.put(SQLiteHelper.KEY_VOTER_ID, "V-" + submitted);
            db.insert(SQLiteHelper.TABLE_NAME, null, citizen);
        }
        TestSupport.goOffline();

        // The looper is not idled before the checks, so Home must be started during setup itself.
        Activity splash = startSplash();

        assertEquals(HomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        // No dialog at all, so being offline is not reported when voters are cached.
        assertNull(ShadowDialog.getLatestDialog());
        Cursor left = db.rawQuery("SELECT submitted FROM citizen", null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("false", left.getString(0));
        left.close();
    }

    /* online and nothing cached: after the splash delay Login, or Home once logged in */
    @Test
    public void onlineRoutesBySessionAfterTheDelay() {
        Activity splash = startSplash();
        // A 4 s idle starts nothing and a further 1 s starts Login, so the delay is more than 4
        // and at most 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(started(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), started(splash));

        // With the login flag set, a fresh Splash goes to Home after the same 5 s and finishes
        // itself.
        AppSession.getInstance(context).setUserLogin(true);
        splash = startSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(HomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    /* offline and nothing cached: the offline dialog; Try Again refuses while offline, then restarts the splash */
    @Test
    public void offlineDialogTryAgainRestartsTheSplash() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so it can be put back later.
        NetworkInfo network = manager.getActiveNetworkInfo();
        TestSupport.goOffline();
        Activity splash = startSplash();

        assertEquals("You're offline", TestSupport.popupText());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_yes_btn).performClick();
        // While still offline, Try Again only shows a toast and starts nothing, which leaves the
        // dialog up for the second tap.
        assertEquals(context.getString(R.string.please_check_internet), ShadowToast.getTextOfLatestToast());
        assertNull(started(splash));

        shadowOf(manager).setActiveNetworkInfo(network);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_yes_btn).performClick();
        // Once online, Try Again relaunches SplashActivity itself and finishes this one, instead
        // of routing straight to Login or Home.
        assertEquals(SplashActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }
}
