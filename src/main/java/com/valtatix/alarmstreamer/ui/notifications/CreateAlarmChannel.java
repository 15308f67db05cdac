/*
 * Registers the high-importance notification channel used for ringing alarms, with no badge, sound
 * or vibration. On systems before Android O, channels do not exist and the call returns without
 * doing anything.
 */
package com.valtatix.alarmstreamer.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.valtatix.alarmstreamer.R;

public class CreateAlarmChannel {

    public static final String CHANNEL_ID = "alarm";

    public static void call(Context context, NotificationManagerCompat manager) {
        // The NotificationChannel classes are only available from API 26 onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final CharSequence name = context.getString(R.string.channel_alarm);
        final String description = context.getString(R.string.channel_description_alarm);
        final int importance = NotificationManager.IMPORTANCE_HIGH;
        final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        // A null sound means the channel plays nothing itself, so any audio has to come from
        // elsewhere.
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }
}
