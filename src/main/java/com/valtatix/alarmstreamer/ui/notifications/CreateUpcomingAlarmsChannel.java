/*
 * Registers the default-importance channel for upcoming alarm notifications, with no badge, sound
 * or vibration. On systems before Android O, the call returns without doing anything.
 */
package com.valtatix.alarmstreamer.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.valtatix.alarmstreamer.R;

public class CreateUpcomingAlarmsChannel {

    public static final String CHANNEL_ID = "upcoming_alarms";

    public static void call(Context context, NotificationManagerCompat manager) {
        // Channels only exist from API 26, so older devices skip creating one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final CharSequence name = context.getString(R.string.channel_upcoming_alarms);
        final String description = context.getString(R.string.channel_description_upcoming_alarms);
        // Default importance makes these notifications less intrusive than the alarm channel's
        // high importance.
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }
}
