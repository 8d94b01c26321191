/*
 * Plays the video at the "videoUrl" intent extra in a VideoView, looping it, with a blocking
 * progress dialog shown until playback is prepared. An AsyncTask parses the URL off the UI thread
 * and publishes it, so onProgressUpdate sets up the VideoView on the UI thread. The prepared
 * listener starts playback, attaches the controls and closes the dialog; the error listener stops
 * playback and closes the screen. The playback position is saved in onSaveInstanceState and
 * restored by seeking in onRestoreInstanceState.
 */
package com.app.gotv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gotv.R;

/**
 * <h1>Video Activity</h1>
 * This class is used for playing a video from the URL passed in the intent.
 */

public class VideoActivity extends AppCompatActivity {

    /*Activity instance*/
    private Activity activity = VideoActivity.this;

    /*intializing media controller*/
    private MediaController mediaControls;

    /*intializing for the video*/
    private VideoView myVideoView;

    /*intializing for the progress dialog*/
    private ProgressDialog progressDialog;

    /*initialize for the int value*/
    private int position = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        myVideoView = findViewById(R.id.videoView1);

        // The URL string is only logged here; parsing happens in the background task.
        String urlVideo = getIntent().getStringExtra("videoUrl");
        Log.e("urlVideo", "" + urlVideo);

        // The controller is created once and attached only after the video is prepared.
        if (mediaControls == null) {
            mediaControls = new MediaController(activity);
        }
        //initialize the progress dialog and show it
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Incident Video");
        progressDialog.setMessage("Video is loading Please wait...");
        // Non-cancelable, so the dialog stays until the prepared or error listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        //start the video by fetching the url of the video
        try {
            new BackgroundAsyncTask().execute(urlVideo);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Has doInBackground parse the string and publish the Uri, so onProgressUpdate, which runs on
     * the UI thread, can configure the VideoView.
     */
    public class BackgroundAsyncTask extends AsyncTask<String, Uri, Void> {

        @Override
        protected void onPreExecute() {
            // Sets the width on the view's existing layout params so the video fills the screen
            // width.
            ViewGroup.LayoutParams layoutParams = myVideoView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        protected void onProgressUpdate(Uri... values) {
            try {
                // Setting the URI starts loading, and the listeners below then react to prepare or
                // error.
                myVideoView.setVideoURI(values[0]);
                myVideoView.requestFocus();
                Log.e("Us", "" + values[0]);
                myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Looping restarts the video when it ends.
                        mp.setLooping(true);
                        ViewGroup.LayoutParams layoutParams = myVideoView.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        myVideoView.start();
                        myVideoView.setMediaController(mediaControls);
                        myVideoView.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                });

                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and this listener alone stops playback, shows a toast and finishes the
                // activity.
                myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        //stop playback and close the screen
                        myVideoView.setVisibility(View.VISIBLE);
                        myVideoView.stopPlayback();
                        progressDialog.dismiss();
                        Toast.makeText(VideoActivity.this, "Cant play Video", Toast.LENGTH_SHORT).show();
                        finish();
                        Log.e("Error", "error");
                        return true;
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                //Video url to play
                Uri video = Uri.parse(strings[0]);
                // Hands the parsed Uri to onProgressUpdate; if parsing throws, nothing is
                // published and the progress dialog stays open.
                publishProgress(video);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //stoping the video
        savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
        myVideoView.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //restoring the instance
        position = savedInstanceState.getInt("Position");
        myVideoView.seekTo(position);
    }
}
