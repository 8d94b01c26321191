package com.app.gotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.app.gotv.activity.LoginActivity;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.database.SQLiteHelper;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the job tests; the app talks to the stub services that stubs/run.sh starts. */
public final class TestSupport {

    public static final String PASSWORD = "secret123";
    private static int workers = 0;

    private TestSupport() {
    }

    /** Runs the main looper, where Volley and TransferUtility answer, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new member of branch b1 on the REST replacement, so each test starts with no citizens or incidents. */
    public static String newWorker() throws Exception {
        String user = "member" + System.nanoTime() + (++workers);
        String form = "name=Test+Worker&contact=0200000000&password=" + PASSWORD + "&username="
                + URLEncoder.encode(user, "UTF-8")
                + "&region_id=r1&constituency_id=c1&electoral_area_id=e1&branch_name_id=b1";
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstant.URL_SIGN_UP).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("sign up refused: " + connection.getResponseCode());
        }
        return user;
    }

    /** Logs in through LoginActivity as the user does; returns the intent of the screen it opens. */
    public static Intent logIn(String user, String password) {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email_login)).setText(user);
        ((TextView) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.card_view_btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs a new worker in; the session then holds its token and area. */
    public static String logInNewWorker() throws Exception {
        String user = newWorker();
        logIn(user, PASSWORD);
        return user;
    }

    /** No active network, as AppUtil.isNetworkAvailable reads it. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The text of the common popup (common_dialog) shown last. */
    public static String popupText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.popup_content)).getText().toString();
    }

    /** A pending citizen row as AddCitizenActivity stores it. */
    public static void savePendingCitizen(Context context, String voterId, JSONObject citizen) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.KEY_INCIDENT_ID, voterId);
        values.put(SQLiteHelper.KEY_USERLIST, citizen.toString());
        values.put(SQLiteHelper.KEY_SUBMITTED_OR_NOT, "false");
        values.put(SQLiteHelper.KEY_STATUS, "1");
        values.put(SQLiteHelper.KEY_VOTER_ID, voterId);
        new SQLiteHelper(context).getWritableDatabase().insertOrThrow(SQLiteHelper.TABLE_NAME, null, values);
    }

    /** FileProvider keeps the roots it read in a static map, while each test gets new storage folders. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
