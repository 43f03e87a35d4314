/*
 * Hands a built notification to MyNotificationPublisher.onReceive in the extras "notification" and
 * "notification_id". It then checks, through the NotificationManager shadow, that the notification
 * was posted under id 7 with its text intact.
 */
package com.landario.recoverbin.subs.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.landario.recoverbin.subs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationPublisherTest {

    @Test
    public void postsTheNotificationItIsHanded() {
        Application app = RuntimeEnvironment.getApplication();
        // The package name serves as the channel id; the small icon is set because a notification
        // built without one is not a valid one to post.
        Notification notification = new NotificationCompat.Builder(app, app.getPackageName())
                .setSmallIcon(R.mipmap.ic_notif).setContentText("handed").build();
        new MyNotificationPublisher().onReceive(app, new Intent(app, MyNotificationPublisher.class)
                .putExtra("notification", notification).putExtra("notification_id", 7));
        // getNotification finds only a notification posted under id 7, so an id read wrongly from
        // the extras leaves posted null and fails the text check.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("handed", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
