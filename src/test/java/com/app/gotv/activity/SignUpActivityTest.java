/*
 * Drives sign-up end to end: Login's sign-up link is clicked, the intent it starts opens
 * SignUpActivity, and the form is filled by typing into text fields and by picking area rows from
 * server-loaded picker dialogs. One test checks that a taken user name is refused, that a fresh
 * one registers, and that the new member can log in with the picked area stored in the session.
 * The other walks the form's checks one field at a time. The helpers keep no state of their own
 * and read the latest dialog or toast through Robolectric shadows.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.sessionManagement.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up from Login's "Not a member? Sign up" with the area picked from the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * Application context, used to read string resources and the AppSession singleton.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /* Sign up, reached from Login as the user does */
    private static Activity openSignUp() {
        // Login is set up fully so its click listeners exist. The Sign up intent is then taken
        // from its shadow instead of being launched, and that same intent builds SignUpActivity,
        // so the screen gets whatever Login put in it.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_not_a_member_signUp).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /* opens the picker of a field and taps the row with the given name */
    private static void pick(Activity activity, int field, String name) {
        // The dialog shown before the click is remembered so that the wait ends only on a new
        // picker, not on the one left from the previous field. The wait also needs that new dialog
        // to hold rv_regions.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(field).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_regions) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_regions);
        // Only rows the RecyclerView has laid out are searched, so a name further down an
        // unscrolled list is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_data);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                // The tapped name must then show in the field that opened the picker.
                assertEquals(name, ((TextView) activity.findViewById(field)).getText().toString());
                return;
            }
        }
        // Reached when no laid-out row matches, so a wrong or missing fixture name fails with the
        // name in the message.
        throw new AssertionError("no row " + name);
    }

    /* a taken user name shows the server's refusal; a free one registers, closes, and the member logs in */
    @Test
    public void memberSignsUpWithPickedAreaThenLogsIn() throws Exception {
        Activity signUp = openSignUp();
        type(signUp, R.id.et_sign_up_name, "Abena Member");
        // This user name is expected to exist already on the server, so the first submit must fail
        // with the server's message.
        type(signUp, R.id.et_sign_up_user_name, "worker");
        type(signUp, R.id.et_sign_up_contact, "0200000009");
        type(signUp, R.id.et_sign_up_password, "pass123");
        pick(signUp, R.id.tv_sign_up_region, "Hill Country Region");
        pick(signUp, R.id.tv_sign_up_constituency, "Hill North");
        pick(signUp, R.id.tv_sign_up_electoral, "Ridge Ward");
        pick(signUp, R.id.tv_sign_up_branch, "Ridge Top Branch");

        signUp.findViewById(R.id.btn_sign_up).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_content) != null);
        assertEquals("User name already taken", TestSupport.popupText());
        // The refusal leaves the screen open with the form as typed, so only the user name needs
        // retyping before the second submit.
        assertFalse(signUp.isFinishing());

        // nanoTime makes the user name unique for each run, so repeated runs against the same
        // server do not collide.
        String user = "abena" + System.nanoTime();
        type(signUp, R.id.et_sign_up_user_name, user);
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The activity finishing is the sign that registration succeeded and the screen closed
        // itself.
        TestSupport.waitUntil(signUp::isFinishing);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());

        // Logging in as the new member must reach Home and fill the session: the name typed above
        // and the _id of each picked row, which is r2, c3, e4 and b4 for the four names chosen.
        assertEquals(HomeActivity.class.getName(), TestSupport.logIn(user, "pass123").getComponent().getClassName());
        AppSession session = AppSession.getInstance(context);
        assertEquals("Abena Member", session.getMyName());
        assertEquals("r2", new JSONObject(session.getRegionData()).getString("_id"));
        assertEquals("c3", new JSONObject(session.getConstituencyData()).getString("_id"));
        assertEquals("e4", new JSONObject(session.getElectorailData()).getString("_id"));
        assertEquals("b4", new JSONObject(session.getBranchData()).getString("_id"));
    }

    /* each missing field, a short password or an unpicked region: a popup, and the screen stays */
    @Test
    public void formChecksRefuseIncompleteMember() {
        Activity signUp = openSignUp();
        // Each step is {field to fill or 0 for none, text, expected popup}. Fields fill up step by
        // step, so each tap fails on the first check still unmet. For example, step five types a
        // 2-character password and gets the six-character rule, and step six replaces it with 7
        // characters, so the check moves on to the region that was never picked.
        Object[][] steps = {
                {0, "", R.string.please_enter_name},
                {R.id.et_sign_up_name, "Abena Member", R.string.please_enter_user_name},
                {R.id.et_sign_up_user_name, "abena", R.string.please_enter_contact},
                {R.id.et_sign_up_contact, "0200000009", R.string.please_enter_password},
                {R.id.et_sign_up_password, "ab", R.string.please_6_digit_password},
                {R.id.et_sign_up_password, "pass123", R.string.please_enter_region}};
        for (Object[] step : steps) {
            if ((int) step[0] != 0) {
                type(signUp, (int) step[0], (String) step[1]);
            }
            signUp.findViewById(R.id.btn_sign_up).performClick();
            // popupText reads the latest dialog, so each step sees the popup its own tap raised.
            assertEquals(context.getString((int) step[2]), TestSupport.popupText());
        }
        assertFalse(signUp.isFinishing());
    }
}
