/*
 * Handles incoming Firebase Cloud Messaging pushes. Every message first plays the default
 * notification ringtone. A message carrying a notification block only has its body logged, while a
 * data-only message is turned into a system notification. For that, the first value of the data
 * map is parsed as JSON and its "title" and "message" fields go to sendNotification, which posts a
 * notification that opens SplashActivity when tapped.
 */
package com.app.gotv.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.gotv.R;
import com.app.gotv.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("noti", "" + remoteMessage.getData());

        // Runs before the payload is inspected, so the ringtone sounds for every message,
        // including ones that end up showing nothing.
        playNotificationSound(MyFirebaseMessagingService.this);

        // When the message has a notification block, this branch only logs it and posts nothing
        // itself.
        if (remoteMessage.getNotification() != null) {

            try {

                Log.e("Notificastion:",remoteMessage.getNotification().getBody());

            }catch (Exception e){
            }
        }
        else if (remoteMessage.getData().size() > 0) {
            Log.e("Data Payload:",remoteMessage.getData().toString());

            try {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }catch (Exception e){

            }

            try {
                // The JSON payload is the value of the data map's first entry
                String payload = remoteMessage.getData().values().iterator().next();
                // A payload that is not valid JSON text throws JSONException here, which is logged
                // below and no notification is posted.
                JSONObject jsonObject = new JSONObject(payload);
                // optString returns an empty string for an absent key, so a payload of
                // {"title":"Hi"} posts a notification titled Hi with empty text.
                sendNotification(jsonObject.optString("title"), jsonObject.optString("message"));
            }catch (Exception e) {
                Log.e(TAG, "Push message not shown", e);
            }

        }

    }

    private void sendNotification(String title,String msg) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // updating it in place rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(getNotificationIcon())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId("my_channel_01")
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0 (API 26). Re-creating a channel with
        // an existing ID keeps that single channel, so running this on each notification is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each new notification replace the one already shown instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        return useWhiteIcon ? R.drawable.appicon : R.drawable.appicon;
    }

    /**
     * Plays the sound through the application context rather than the Context passed in. If no
     * ringtone is available, the failure is printed and swallowed, so message handling continues.
     */
    public void playNotificationSound(Context activity) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),notification);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
