/*
 * Posts a Notification carried in the broadcast's "notification" extra, using the id in
 * "notification_id" (0 if it is absent). Broadcasts without a notification are ignored, and any
 * exception is swallowed so the receiver never crashes.
 */
package com.landario.recoverbin.subs.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNotificationPublisher extends BroadcastReceiver
{
    public MyNotificationPublisher(){}
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(android.app.Service.NOTIFICATION_SERVICE);

            Notification notification;

            notification = intent.getParcelableExtra("notification");


            if (notification != null) {
                // Posting with an id already in use replaces that notification, so broadcasts with
                // no id all share id 0.
                int id = intent.getIntExtra("notification_id", 0);
                notificationManager.notify(id, notification);
            }
        } catch (Exception ignored) {
        }
    }


}
