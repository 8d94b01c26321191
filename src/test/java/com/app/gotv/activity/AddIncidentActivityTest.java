/*
 * Tests AddIncidentActivity as started from My Incident's FAB, and offers its form steps to the
 * other incident tests. openForm logs a new worker in, builds Home and waits until the cat table
 * has rows. It then opens My Incident, taps the FAB, stops Home and builds the form from the
 * intent Home started. The static home field keeps Home's controller so backHome can resume it.
 * fillForm, pick and takeMedia drive the form as a user does, with takeMedia writing the file the
 * camera intent names and answering the request itself. incidents, s3Object and get read the
 * outcome back from the incidence table, S3 and the REST server.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

/** Add incident, reached from My Incident's FAB. Also holds the form steps the other incident tests use. */
@RunWith(RobolectricTestRunner.class)
public class AddIncidentActivityTest {

    /**
     * Positions in the media chooser's list, used as takeMedia's choice argument. takeMedia writes
     * a JPEG only for TAKE_IMAGE; any other choice gets video bytes.
     */
    public static final int TAKE_IMAGE = 2, RECORD_VIDEO = 3;

    /**
     * An online save uploads the photo and closes the form. The one stored row must be marked
     * submitted and keyed by the server's _id, and the S3 object must match the camera file byte
     * for byte.
     */
    @Test
    public void onlineIncidentUploadsImageAndIsStoredSubmitted() throws Exception {
        AddIncidentActivity form = openForm();
        File image = fillForm(form, "Crowd at the gate", TAKE_IMAGE);
        form.findViewById(R.id.btn_add_incident).performClick();
        // Polled rather than checked once, because the upload and the post answer on the main
        // looper, which waitUntil keeps running.
        TestSupport.waitUntil(form::isFinishing);

        // Each row is {inc_id, userList, submitted}, so [2] is the submitted flag and [1] the
        // stored JSON.
        List<String[]> rows = incidents();
        assertEquals(1, rows.size());
        assertEquals("true", rows.get(0)[2]);
        JSONObject stored = new JSONObject(rows.get(0)[1]);
        assertEquals(stored.getString("_id"), rows.get(0)[0]);
        assertEquals("Crowd at the gate", stored.getString("headline"));
        // Online, categories_id holds objects with a name, here the category row at index 0 picked
        // in fillForm. The offline test below finds plain id strings there instead.
        assertEquals("Assault", stored.getJSONArray("categories_id").getJSONObject(0).getString("name"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), s3Object(stored.getJSONObject("media").getString("image")));
        // A 200 on the incident's own path shows the server kept it under the same _id.
        assertEquals(200, get("incidents/" + stored.getString("_id")));
    }

    /**
     * The server rejects the save; its message must reach the popup, nothing may be stored, and
     * the user must be able to try again.
     */
    @Test
    public void refusedIncidentShowsServerMessageAndIsNotStored() throws Exception {
        AddIncidentActivity form = openForm();
        fillForm(form, "Late opening", TAKE_IMAGE);
        // The token is replaced only after filling, so every form check passes and only the server
        // can refuse.
        AppSession.getInstance(form).setToken("expired", "expired");
        form.findViewById(R.id.btn_add_incident).performClick();
        // Waits for a dialog that has popup_content, the common popup, because pickers and the
        // media chooser were the latest dialogs before it.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_content) != null);
        assertEquals("Unauthorized: please log in again", TestSupport.popupText());
        assertTrue(incidents().isEmpty());
        assertTrue(form.findViewById(R.id.btn_add_incident).isEnabled());
        assertFalse(form.isFinishing());
    }

    /**
     * Clicks save once for each missing field and expects that field's message, then saves offline
     * and expects a pending row.
     */
    @Test
    public void eachFieldIsCheckedThenOfflineIncidentIsKeptPending() throws Exception {
        AddIncidentActivity form = openForm();
        AppSession session = AppSession.getInstance(form);
        // Region and branch are filled from the JSON stored in the session at login.
        assertEquals(new JSONObject(session.getRegionData()).getString("name"), text(form, R.id.et_add_region));
        assertEquals(new JSONObject(session.getBranchData()).getString("name"), text(form, R.id.et_add_brance_name));

        int[] messages = {R.string.please_enter_headline, R.string.please_enter_description,
                R.string.please_enter_category, R.string.please_enter_subcategory, R.string.please_select_image_video};
        Runnable[] fills = {
            () -> ((TextView) form.findViewById(R.id.et_incident_headline)).setText("Ballots missing"),
            () -> ((TextView) form.findViewById(R.id.et_incident_description)).setText("Box 4 came empty"),
            () -> pick(form, R.id.et_incident_category, 1),
            () -> pick(form, R.id.et_incident_sub_category, 1),
            () -> takeMedia(form, TAKE_IMAGE)};
        // Round 0 clicks save with the form empty and expects please_enter_headline, then types
        // the headline. Round 4 expects please_select_image_video, then takes the photo, so after
        // the loop every field is set.
        for (int i = 0; i < messages.length; i++) {
            form.findViewById(R.id.btn_add_incident).performClick();
            assertEquals(form.getString(messages[i]), TestSupport.popupText());
            fills[i].run();
        }
        // The rows at index 1 of the category and sub-category dialogs, picked in the loop.
        assertEquals("Polling irregularity", text(form, R.id.et_incident_category));
        assertEquals("Missing ballot papers", text(form, R.id.et_incident_sub_category));

        TestSupport.goOffline();
        // Offline, the form stores the incident locally and finishes at once, so no wait is needed
        // before isFinishing.
        form.findViewById(R.id.btn_add_incident).performClick();
        assertTrue(form.isFinishing());
        List<String[]> rows = incidents();
        assertEquals(1, rows.size());
        assertEquals("false", rows.get(0)[2]);
        JSONObject pending = new JSONObject(rows.get(0)[1]);
        assertEquals("Ballots missing", pending.getString("headline"));
        // The pending JSON keeps plain id strings in categories_id, and an id in the category
        // object.
        assertEquals("s4", pending.getJSONArray("categories_id").getString(0));
        assertEquals("k2", pending.getJSONObject("category").getString("id"));
        // Offline, the media entry is a path to the file on this device, not a URL.
        assertTrue(new File(pending.getJSONObject("media").getString("image")).isFile());
    }

    /**
     * Rebuilds the form from its saved state between the camera start and the camera's answer. The
     * photo must still reach the new instance, sampled down in size.
     */
    @Test
    public void photoTakenWhileTheFormWasRecreatedIsKeptAndScaledDown() throws Exception {
        AddIncidentActivity[] recreated = new AddIncidentActivity[1];
        // Width 2000 gives a 2000 x 1500 photo. The operator saves the shown form's state, builds
        // a new form from that state, and receives the result in place of the first form.
        takeMedia(openForm(), TAKE_IMAGE, 2000, shown -> {
            Bundle state = new Bundle();
            shown.onSaveInstanceState(state);
            return recreated[0] = Robolectric.buildActivity(AddIncidentActivity.class, shown.getIntent()).setup(state).get();
        });
        // Read from the recreated form, the one that received the camera result.
        Bitmap photo = ((BitmapDrawable) ((ImageView) recreated[0].findViewById(R.id.act_repo_inc_im)).getDrawable()).getBitmap();
        // sampled down to at most twice the 256 x 256 pixels that the form asks for
        assertTrue(photo.getWidth() * photo.getHeight() <= 2 * 256 * 256);
    }

    /**
     * An emptied category cache gives an empty category list. Storage where no folder can be made
     * gives no camera start and a toast, and the form stays open.
     */
    @Test
    public void emptyCategoryCacheAndUnwritableStorageLeaveTheFormOpen() throws Exception {
        AddIncidentActivity form = openForm();
        // Deleted after openForm, once Home has finished caching, so the cat table stays empty for
        // this check.
        new SQLiteHelper(form).getWritableDatabase().execSQL("DELETE FROM cat");
        form.findViewById(R.id.et_incident_category).performClick();
        RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.rv_regions);
        assertEquals(0, categories.getAdapter().getItemCount());

        // Drains every recorded start-for-result, so the null check after chooseMedia sees only
        // what the media choice started.
        while (shadowOf(form).getNextStartedActivityForResult() != null) {
            // Home's start of the form is still recorded
        }
        // createTempFile makes a regular file, so the form cannot create its media folder under
        // that storage root.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
        // chooseMedia instead of takeMedia, because no camera intent is expected here.
        chooseMedia(form, TAKE_IMAGE);
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        assertEquals("Unable to create media file", ShadowToast.getTextOfLatestToast());
    }

    /** Home of the last openForm, stopped while the form is open. */
    public static ActivityController<HomeActivity> home;

    /** Logs a new worker in, opens Home (which caches the categories), My Incident, then the FAB's form. */
    public static AddIncidentActivity openForm() throws Exception {
        Intent homeIntent = TestSupport.logIn(TestSupport.newWorker(), TestSupport.PASSWORD);
        home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // The cat table fills from Home's fetch; the category dialogs read it.
        TestSupport.waitUntil(() -> count("SELECT * FROM cat") > 0);
        home.get().findViewById(R.id.act_home_ll_my_incident).performClick();
        // A condition that is already true makes waitUntil idle the main looper once, letting the
        // My Incident screen load before the FAB is tapped.
        TestSupport.waitUntil(() -> true);
        home.get().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AddIncidentActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused and stopped as it would be behind the form; backHome restarts and resumes
        // it.
        home.pause().stop();
        // Cleared before the form is built, so its camera URIs resolve against this test's storage
        // folders.
        TestSupport.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AddIncidentActivity.class, intent).setup().get();
    }

    /** Back on Home (My Incident) once the form has closed. */
    public static HomeActivity backHome() {
        // Needs an earlier openForm, which set home and left it stopped.
        home.restart().resume();
        TestSupport.waitUntil(() -> true);
        return home.get();
    }

    /** Headline, description, the first category and sub-category, and an image taken or a video recorded. */
    public static File fillForm(AddIncidentActivity form, String headline, int media) {
        ((TextView) form.findViewById(R.id.et_incident_headline)).setText(headline);
        ((TextView) form.findViewById(R.id.et_incident_description)).setText("Seen at noon");
        pick(form, R.id.et_incident_category, 0);
        pick(form, R.id.et_incident_sub_category, 0);
        return takeMedia(form, media);
    }

    /** Taps the view, then the given row of the list dialog it opens. */
    public static void pick(Activity activity, int viewId, int row) {
        // The idle lets the dialog open and its list fill before the row is looked up.
        activity.findViewById(viewId).performClick();
        TestSupport.waitUntil(() -> true);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_regions);
        // Looked up by adapter position rather than child index, so the row index refers to the
        // list data.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_data).performClick();
    }

    /**
     * Chooses Take Image or Record Video in the media dialog; the camera writes the file the app named (a JPEG, or
     * bytes with a frame for the video thumbnail) and answers OK. Returns the file.
     */
    public static File takeMedia(AddIncidentActivity form, int choice) {
        // A 64 x 48 photo, answered to the same form without recreation.
        return takeMedia(form, choice, 64, shown -> shown);
    }

    /** As above, with a photo of the given width (4:3), answered to the form that recreate makes meanwhile. */
    static File takeMedia(AddIncidentActivity form, int choice, int width, UnaryOperator<AddIncidentActivity> recreate) {
        try {
            chooseMedia(form, choice);
            // Takes the request the media choice started; its request code is answered back
            // unchanged below.
            ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
            Intent camera = started.intent;
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Maps the output URI back to a file. The part after /external_files/ is taken
            // relative to external storage, so /external_files/a/b.jpg becomes a/b.jpg under that
            // folder.
            File file = new File(Environment.getExternalStorageDirectory(),
                    output.getPath().substring("/external_files/".length()));
            byte[] bytes;
            if (choice == TAKE_IMAGE) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // Height is three quarters of the width: 64 gives 64 x 48, 2000 gives 2000 x 1500.
                ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
                bytes = jpeg.toByteArray();
            } else {
                // The video is 300 KiB of random bytes. The media retriever shadow gets a 320 x
                // 240 size, a 2000 ms duration and a frame at 1000000 microseconds, so the form
                // can build its thumbnail from that path.
                bytes = new byte[300 * 1024];
                new Random().nextBytes(bytes);
                String path = file.getAbsolutePath();
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
                ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
            }
            // Written before the result is delivered, because the form reads the file when it
            // handles the answer.
            Files.write(file.toPath(), bytes);
            // The result goes to the form that recreate returns, with null data, since the form
            // named the output file itself.
            shadowOf(recreate.apply(form)).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
            return file;
        } catch (Exception e) {
            // Wraps checked exceptions, so callers and the test lambdas need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Opens the media dialog and confirms the given choice. */
    private static void chooseMedia(AddIncidentActivity form, int choice) {
        form.findViewById(R.id.act_repo_inc_fl).performClick();
        TestSupport.waitUntil(() -> true);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = chooser.getListView();
        // The item click marks the choice; the positive button then confirms it, and the idle
        // after it lets the camera start happen.
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
    }

    /** inc_id, userList and submitted of each row of the incidence table. */
    public static List<String[]> incidents() {
        List<String[]> rows = new ArrayList<>();
        try (Cursor cursor = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT inc_id, userList, submitted FROM incidence ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        return rows;
    }

    /** The bytes of the S3 object that a media URL of the server names. */
    public static byte[] s3Object(String url) throws Exception {
        // Uses the credentials AWSMobileClient already holds, in region US_EAST_1.
        AmazonS3Client s3 = new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider());
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));
        // The key is all that follows /gotv-media/ in the URL, so .../gotv-media/img/a.jpg names
        // key img/a.jpg in bucket gotv-media.
        String key = url.substring(url.indexOf("/gotv-media/") + "/gotv-media/".length());
        return IOUtils.toByteArray(s3.getObject("gotv-media", key).getObjectContent());
    }

    /** Status of a plain GET on the REST server with the session's token. */
    public static int get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstant.BASE_URL + path).openConnection();
        // Sends the session's current access token, so a replaced token would change the status
        // returned.
        connection.setRequestProperty("Authorization",
                "Bearer " + AppSession.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
        return connection.getResponseCode();
    }

    private static int count(String sql) {
        try (Cursor cursor = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, null)) {
            // Counts rows, so any SELECT works as the query.
            return cursor.getCount();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
