/*
 * One test follows an incident from the add form, through the submitted list, into
 * IncidentDetailActivity. It checks the text fields against the "json" extra that the list row
 * passes, then the image and video screens the detail launches, and then the offline refusal. The
 * recorded video's bytes are compared with the stored object at the media URL, showing that the
 * upload carried the file unchanged.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.fragment.incidencetabs.IncidentTabsTest;
import com.app.gotv.fragment.incidencetabs.MyIncidentSubmittedFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** A submitted incident's detail, its image full screen and its video played. */
@RunWith(RobolectricTestRunner.class)
public class IncidentDetailActivityTest {

    @Test
    public void submittedRowShowsDetailImageAndVideo() throws Exception {
        AddIncidentActivity form = AddIncidentActivityTest.openForm();
        File video = AddIncidentActivityTest.fillForm(form, "Road blocked", AddIncidentActivityTest.RECORD_VIDEO);
        form.findViewById(R.id.btn_add_incident).performClick();
        // The form finishes only after the submit completes, so the submitted list below already
        // holds the incident.
        TestSupport.waitUntil(form::isFinishing);
        HomeActivity home = AddIncidentActivityTest.backHome();
        RecyclerView submitted = IncidentTabsTest.list(home, MyIncidentSubmittedFragment.class);
        // Clicking the first submitted row starts the detail screen; its intent is used to build
        // the activity.
        IncidentTabsTest.row(submitted, 0).findViewById(R.id.ll_adapter_home_parent).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        IncidentDetailActivity detail = Robolectric.buildActivity(IncidentDetailActivity.class, intent).setup().get();

        // The "json" extra is the incident as the list holds it; region, branch, date and media
        // expectations come from it.
        JSONObject incident = new JSONObject(intent.getStringExtra("json"));
        assertEquals("Road blocked", text(detail, R.id.act_inc_detail_headline));
        assertEquals("Seen at noon", text(detail, R.id.act_inc_detail_description));
        assertEquals("Violence", text(detail, R.id.act_inc_detail_category));
        assertEquals("Assault", text(detail, R.id.act_inc_detail_sub_category));
        assertEquals(incident.getJSONObject("region").getString("name"), text(detail, R.id.tv_home_regions));
        assertEquals(incident.getJSONObject("branch").getString("branch_code"), text(detail, R.id.tv_home_branch_code));
        // updatedAt is parsed as UTC with milliseconds and shown in the default zone as
        // "yyyy-MM-dd hh:mm a"; with a UTC default zone, a time of 13:05:00.000Z shows as 01:05
        // PM.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH)
                .format(utc.parse(incident.getString("updatedAt"))), text(detail, R.id.tv_home_date));

        detail.findViewById(R.id.iv_home_image).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageFullScreenActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(incident.getJSONObject("media").getString("image"), image.getStringExtra("imageUrl"));
        // Building the full-screen viewer with that intent checks that it starts with the imageUrl
        // extra.
        Robolectric.buildActivity(ImageFullScreenActivity.class, image).setup();

        detail.findViewById(R.id.frame_play).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        String videoUrl = incident.getJSONObject("media").getString("video");
        assertEquals(videoUrl, play.getStringExtra("videoUrl"));
        // The object stored at the video URL must match the recorded file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), AddIncidentActivityTest.s3Object(videoUrl));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.videoView1);
        // The VideoView gets its URI asynchronously, so the test waits for it.
        TestSupport.waitUntil(() -> videoUrl.equals(shadowOf(view).getVideoURIString()));

        // Draining every queued start leaves the assertNull below to see only what the offline
        // click starts.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the camera's start is still recorded
        }
        // Offline, play shows the "No Internet" popup and starts no player.
        TestSupport.goOffline();
        detail.findViewById(R.id.frame_play).performClick();
        assertEquals("No Internet", TestSupport.popupText());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    private static String text(IncidentDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
