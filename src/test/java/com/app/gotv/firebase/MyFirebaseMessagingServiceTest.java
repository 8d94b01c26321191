/*
 * Feeds MyFirebaseMessagingService a RemoteMessage whose data map holds a single "data" entry with
 * a JSON title and message. It then checks the NotificationManager shadow for exactly one posted
 * notification, holding both strings, that opens the app's launch component.
 */
package com.app.gotv.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** A push message's data payload becomes a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void dataPayloadPostsNotificationOpeningTheApp() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("gotv@fcm.googleapis.com")
                .addData("data", "{\"title\":\"Polls close soon\",\"message\":\"Bring your citizens before 5 PM\"}")
                .build());

        List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        // One message must post exactly one notification.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // Title and text are compared as a set, so the test passes whichever of the two fields
        // holds each string.
        assertEquals(new HashSet<>(Arrays.asList("Polls close soon", "Bring your citizens before 5 PM")),
                new HashSet<>(Arrays.asList(
                        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
        // The content intent must target the same component as the package's launch intent, so
        // tapping the notification opens the launcher screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        Intent launcher = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        assertEquals(launcher.getComponent(), opens.getComponent());
    }
}
