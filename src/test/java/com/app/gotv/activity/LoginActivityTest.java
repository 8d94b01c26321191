/*
 * Robolectric tests of LoginActivity against the HTTP endpoints in UrlConstant, checking what each
 * outcome leaves in AppSession and the incidence table. The success test first logs in and posts
 * an incident directly over HTTP, so the later login through TestSupport must bring that incident
 * into local storage. The other tests type into the form through fillAndSubmit and read the
 * outcome from popups, toasts or the started-activity queue. The first-login test tries each
 * refused pair of fields before the accepted one.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.sessionManagement.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Log in, the first login's set-password dialog, the form's checks and refused credentials. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The application context gives strings, the session singleton and the database helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /* a POST to the REST replacement as the app would send it; returns the JSON answer */
    private static JSONObject post(String url, String type, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.setRequestProperty("Content-Type", type);
        // Enabling output lets the body be written and makes HttpURLConnection send a POST instead
        // of a GET.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // for parsing.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private Activity fillAndSubmit(String user, String password) {
        // A new LoginActivity per call means each submit starts from an empty form.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email_login)).setText(user);
        ((TextView) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.card_view_btn_login).performClick();
        return login;
    }

    /* good credentials: session filled, the worker's incidents stored as submitted rows, Home */
    @Test
    public void logInKeepsSessionAndIncidentsThenOpensHome() throws Exception {
        String user = TestSupport.newWorker();
        // Password grant with scope 2 and the URL-encoded user name; the returned accessToken
        // authorises the incident post.
        String token = post(UrlConstant.URL_LOGIN, "application/x-www-form-urlencoded",
                "grant_type=password&scope=2&password=" + TestSupport.PASSWORD + "&username="
                        + URLEncoder.encode(user, "UTF-8"), null).getString("accessToken");
        // The incident's _id from the response is the expected inc_id of the stored row.
        String incidentId = post(UrlConstant.URL_POST_ADD_INCIDENT, "application/json",
                "{\"headline\":\"Late opening\",\"description\":\"Opened at ten\",\"categories_id\":[\"s3\"],"
                        + "\"region\":\"r1\",\"constituency\":\"c1\",\"electoral_area\":\"e1\",\"branch\":\"b1\","
                        + "\"media\":{\"image\":\"incident/a.jpg\"}}", token).getJSONObject("response").getString("_id");

        Intent next = TestSupport.logIn(user, TestSupport.PASSWORD);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        AppSession session = AppSession.getInstance(context);
        assertTrue(session.getUserLogin());
        assertFalse(session.getAccessToken().isEmpty());
        assertEquals("Test Worker", session.getMyName());
        assertEquals("r1", new JSONObject(session.getRegionData()).getString("_id"));
        assertEquals("c1", new JSONObject(session.getConstituencyData()).getString("_id"));
        assertEquals("e1", new JSONObject(session.getElectorailData()).getString("_id"));
        assertEquals("Market Square Branch", new JSONObject(session.getBranchData()).getString("name"));
        SQLiteDatabase db = new SQLiteHelper(context).getReadableDatabase();
        // The stored row holds the posted id, and the submitted flag is stored as the text "true".
        Cursor rows = db.rawQuery("SELECT inc_id, submitted FROM incidence", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(incidentId, rows.getString(0));
        assertEquals("true", rows.getString(1));
        rows.close();
    }

    /* first login: the set-password dialog checks both fields, then resets the password and opens Home */
    @Test
    public void firstLoginSetsPasswordThenOpensHome() {
        Activity login = fillAndSubmit("newworker", TestSupport.PASSWORD);
        // The login answer arrives asynchronously, so the test waits for the dialog that contains
        // the new-password field.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_new_password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView newPassword = dialog.findViewById(R.id.et_new_password);
        TextView confirm = dialog.findViewById(R.id.et_confirm_password);
        // Each row gives new password, confirmation and expected toast: empty new, two-character
        // new, empty confirmation, two-character confirmation, then a mismatch.
        String[][] refused = {
                {"", "", context.getString(R.string.please_enter_new_password)},
                {"ab", "", "Enter minimum 3 digits password"},
                {"newpass1", "", context.getString(R.string.please_enter_confirm)},
                {"newpass1", "ab", "Enter minimum 3 digits password"},
                {"newpass1", "newpass2", context.getString(R.string.password_does_not_match)}};
        for (String[] c : refused) {
            newPassword.setText(c[0]);
            confirm.setText(c[1]);
            dialog.findViewById(R.id.popup_yes_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // peek leaves the queue untouched, so each refused pair is checked to start nothing.
            assertNull(shadowOf(login).peekNextStartedActivity());
        }
        // The new password still holds "newpass1" from the last refused pair, so only the
        // confirmation needs setting.
        confirm.setText("newpass1");
        dialog.findViewById(R.id.popup_yes_btn).performClick();
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSession.getInstance(context).getUserLogin());
        // the new password holds and the account's first login is over: Home without the dialog
        assertEquals(HomeActivity.class.getName(), TestSupport.logIn("newworker", "newpass1").getComponent().getClassName());
    }

    /* empty user name, empty or short password: a popup instead of the request */
    @Test
    public void formChecksShowPopup() {
        // A password of only spaces counts as empty, and a two-character one gets the
        // six-character message.
        String[][] refused = {
                {"", TestSupport.PASSWORD, context.getString(R.string.please_enter_user_name)},
                {"worker", "  ", context.getString(R.string.please_enter_password)},
                {"worker", "ab", context.getString(R.string.please_6_digit_password)}};
        for (String[] c : refused) {
            fillAndSubmit(c[0], c[1]);
            assertEquals(c[2], TestSupport.popupText());
        }
        // No refused form leaves a logged-in session.
        assertFalse(AppSession.getInstance(context).getUserLogin());
    }

    /* bad credentials: the server's message, no session */
    @Test
    public void badCredentialsShowServerMessage() {
        Activity login = fillAndSubmit("worker", "wrongpass");
        // The refusal arrives asynchronously as a toast, so the test waits for one before reading
        // it.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // A refused login starts no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(AppSession.getInstance(context).getUserLogin());
    }
}
