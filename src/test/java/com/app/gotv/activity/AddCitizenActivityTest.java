/*
 * Drives AddCitizenActivity through its three kinds of start and checks the pending row it writes
 * to the citizen table. openHome logs a new worker in, builds Home from the login's intent and
 * waits until Home shows voters and has cached advocations. openFromFirstVoter taps the first
 * voter and builds the form from the intent Home started. fill completes the rest of the form
 * through the date picker, the list dialogs and a camera result. The tests then read the saved
 * userList JSON back with raw SQL.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.database.SQLiteHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** A citizen added from a voter row, the FAB or a referral, saved as a pending citizen row. */
@RunWith(RobolectricTestRunner.class)
public class AddCitizenActivityTest {

    /**
     * Runs before each test so that URIs made during the test resolve against this test's storage
     * folders, not against roots that an earlier test left in FileProvider's static map.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * Follows a voter from Home's list into the form, saves it and checks the stored row. A second
     * attempt with the same voter must then be refused with a popup while the form stays open.
     */
    @Test
    public void aVoterRowOpensTheFormFilledAndTheCitizenIsSavedPendingOnceOnly() throws Exception {
        HomeActivity home = openHome();
        // Read before the tap so the name the form fills in can be compared with what the first
        // list row shows.
        TextView firstName = ((RecyclerView) home.findViewById(R.id.rv_home)).getChildAt(0).findViewById(R.id.tv_home_name);
        AddCitizenActivity form = openFromFirstVoter(home);
        assertEquals(firstName.getText().toString(), text(form, R.id.et_citizen_name));
        String voterId = text(form, R.id.et_citizen_voter_id);
        // The first list row is expected to be the voters row with the lowest id, so the form's
        // voter id must equal that row's votersid.
        assertEquals(one(home, "SELECT votersid FROM voters ORDER BY id"), voterId);
        // A start from a voter row leaves Male checked.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_male)).isChecked());

        form.findViewById(R.id.et_citizen_address).performClick();
        // Tapping the address field opens LocationActivity instead of taking text; fill later
        // writes the address into etAddress directly.
        assertEquals(LocationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.et_citizen_dob).performClick();
        // The picker opens on a year derived from the voter's age: an age of 30 puts it at the
        // current year minus 30.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int age = Integer.parseInt(one(home, "SELECT age FROM voters ORDER BY id"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - age, picker.getDatePicker().getYear());
        // Dismissed without confirming; fill opens a new picker and sets the date there.
        picker.dismiss();
        String photo = fill(form);
        form.findViewById(R.id.btn_add_citizen).performClick();
        // isFinishing shows that the save passed every check. A refused save shows a popup and
        // keeps the form open, as the second half of this test shows.
        assertTrue(form.isFinishing());

        // Looked up by voter id. Submitted 'false' with status '1' is the pending state, the same
        // values TestSupport.savePendingCitizen writes.
        Cursor row = new SQLiteHelper(home).getReadableDatabase().rawQuery(
                "SELECT submitted, status, userList FROM citizen WHERE voterid = ?", new String[]{voterId});
        assertTrue(row.moveToFirst());
        assertEquals("false 1", row.getString(0) + " " + row.getString(1));
        JSONObject citizen = new JSONObject(row.getString(2));
        row.close();
        assertEquals(firstName.getText().toString(), citizen.getString("name"));
        assertEquals("M", citizen.getString("gender"));
        assertEquals("1990-01-15", citizen.getString("DOB"));
        // a2 and MEMBER come from the rows at index 1 that fill picks. r1 is the region that
        // TestSupport.newWorker signs the worker up with.
        assertEquals("a2", citizen.getJSONObject("advocation").getString("_id"));
        assertEquals("MEMBER", citizen.getJSONObject("position_status").getString("description"));
        assertEquals("r1", citizen.getJSONObject("region").getString("_id"));
        // The stored image path must end in the Gotv folder plus the file name from the camera
        // intent's output URI, which is the name fill returns.
        assertTrue(citizen.getString("image").endsWith("/Gotv/" + photo));
        // This start came from a voter row, not a referral, so no referred_by key is written.
        assertFalse(citizen.has("referred_by"));

        // the same voter again: the form still shows its voter id, and saving is refused
        form = openFromFirstVoter(home);
        assertEquals(voterId, text(form, R.id.et_citizen_voter_id));
        // fill runs first so the refusal can come only from the repeated voter id, not from an
        // empty field.
        fill(form);
        form.findViewById(R.id.btn_add_citizen).performClick();
        assertEquals(form.getString(R.string.voter_already_added), TestSupport.popupText());
        assertFalse(form.isFinishing());
    }

    /**
     * Starts the form with the extras a referral uses, the referrer's id as userId and type 1. The
     * saved JSON must then carry that id as referred_by.
     */
    @Test
    public void anAddReferralCitizenIsSavedWithItsReferrer() throws Exception {
        HomeActivity home = openHome();
        // as DetailActivity's Add referral starts the form
        AddCitizenActivity form = Robolectric.buildActivity(AddCitizenActivity.class, new Intent(home, AddCitizenActivity.class)
                .putExtra("userId", "c-referrer").putExtra("type", "1")).setup().get();
        // Name, gender and voter id are typed by hand because this start carries no voter data,
        // unlike the type 2 start from a voter row.
        type(form, R.id.et_citizen_name, "Esi Nyarko");
        ((RadioButton) form.findViewById(R.id.rb_female)).setChecked(true);
        type(form, R.id.et_citizen_voter_id, "VT7000001");
        fill(form);
        form.findViewById(R.id.btn_add_citizen).performClick();
        assertTrue(form.isFinishing());
        String saved = one(home, "SELECT userList FROM citizen WHERE voterid = 'VT7000001'");
        assertEquals("c-referrer", new JSONObject(saved).getString("referred_by"));
    }

    @Test
    public void theFormAsksForEachMissingFieldAndAdvocationsNeedTheCache() {
        // as Home's FAB starts it, before Home cached any advocation
        AddCitizenActivity form = Robolectric.buildActivity(AddCitizenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCitizenActivity.class).putExtra("type", "1")).setup().get();
        // Save on an empty form stops at the first check, the name.
        form.findViewById(R.id.btn_add_citizen).performClick();
        assertEquals(form.getString(R.string.please_enter_name), TestSupport.popupText());

        type(form, R.id.et_citizen_name, "Esi Nyarko");
        ((RadioButton) form.findViewById(R.id.rb_female)).setChecked(true);
        type(form, R.id.et_citizen_dob, "1990-01-15");
        type(form, R.id.et_citizen_occupation, "Trader");
        type(form, R.id.et_citizen_contact, "0244000000");
        // etAddress is a static field of the activity, set here the way LocationActivity's result
        // would set it.
        AddCitizenActivity.etAddress.setText("Harbour Road, Accra");
        type(form, R.id.et_citizen_voter_id, "VT7000002");
        form.findViewById(R.id.tv_citizen_advocation).performClick();
        // With no cached advocations the advocation list does not open; a toast reports it, so the
        // field stays unset.
        assertEquals("No Data found", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btn_add_citizen).performClick();
        assertEquals(form.getString(R.string.please_select_advocation), TestSupport.popupText());
    }

    /* Home after a new worker's login, once voters and advocations are cached */
    private static HomeActivity openHome() throws Exception {
        // Granted up front so the location, storage and camera steps run without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // logIn returns the intent LoginActivity started, so Home is built with the same extras a
        // real login gives it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                TestSupport.logIn(TestSupport.newWorker(), TestSupport.PASSWORD)).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_home);
        // Waits for both a first list row, needed by openFromFirstVoter, and a non-zero advocate
        // count, needed by fill's advocation pick. The count comes back as the string "0" while
        // the table is empty.
        TestSupport.waitUntil(() -> list.getChildCount() > 0 && !"0".equals(one(home, "SELECT count(*) FROM advocate")));
        return home;
    }

    /* a tap on the first voter of Home's list, and the form it opens */
    private static AddCitizenActivity openFromFirstVoter(HomeActivity home) {
        ((RecyclerView) home.findViewById(R.id.rv_home)).getChildAt(0).findViewById(R.id.ll_adapter_home_parent).performClick();
        // Home only records the start; the test builds the form from that intent itself. Type "2"
        // marks a start from a voter row.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("type"));
        return Robolectric.buildActivity(AddCitizenActivity.class, intent).setup().get();
    }

    /* fills the rest of the form as the user does; returns the name of the file the camera wrote */
    private static String fill(AddCitizenActivity form) {
        form.findViewById(R.id.et_citizen_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 in updateDate, so (1990, 0, 15) gives the 1990-01-15 that the saved
        // DOB is checked against.
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, R.id.et_citizen_occupation, "Trader");
        type(form, R.id.et_citizen_contact, "0244000000");
        // what LocationActivity writes into the form
        AddCitizenActivity.etAddress.setText("Harbour Road, Accra");
        // Index 1 of each list dialog; these picks give the a2 advocation and MEMBER position
        // checked after the save.
        pick(form, R.id.tv_citizen_advocation, 1);
        pick(form, R.id.tv_citizen_position, 1);

        form.findViewById(R.id.iv_citizen_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Take Image
        shadowOf(Looper.getMainLooper()).idle();
        // No camera runs. The form is answered OK with null data, and the photo's file name is
        // taken from the output URI the form gave the camera.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        return ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
    }

    /* picks the row at the index in the list dialog the view opens */
    private static void pick(Activity form, int viewId, int index) {
        form.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling after the dialog opens lets its RecyclerView lay out rows, so getChildAt finds
        // the row at the index.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) dialog.findViewById(R.id.rv_regions)).getChildAt(index).findViewById(R.id.tv_data).performClick();
    }

    private static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Returns the first column of the first row, or null when nothing matches. It serves both
     * single values and count(*) results, and the cursor closes on return.
     */
    private static String one(Activity activity, String sql) {
        try (Cursor cursor = new SQLiteHelper(activity).getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
