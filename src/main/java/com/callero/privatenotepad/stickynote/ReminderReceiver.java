/*
 * Posts the reminder notification when a note's alarm fires, taking the note's id and name from
 * the broadcast extras. On Android O and later it first makes sure the reminder channel exists.
 */
package com.callero.privatenotepad.stickynote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives a note's reminder alarm (set by CommonMethods.checkAlarmUpdateOrNot) and posts a
 * notification naming the note.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Every reminder is posted to this one channel id.
     */
    private static final String CHANNEL_ID = "reminders";

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating one whose id already exists leaves
            // the existing channel as it is.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The title is the note name that getAlarmIntent put into the alarm intent.
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra(context.getString(R.string.notes_name_key)))
                .setContentText(context.getString(R.string.reminder))
                .setAutoCancel(true);
        // The note id doubles as the notification id, so a later reminder for the same note
        // replaces the earlier one; a missing id falls back to 0.
        manager.notify(intent.getIntExtra(context.getString(R.string.notes_id_key), 0),
                builder.build());
    }
}
