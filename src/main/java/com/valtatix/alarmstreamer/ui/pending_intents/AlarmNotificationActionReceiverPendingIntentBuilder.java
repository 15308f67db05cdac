/*
 * Builds the broadcast PendingIntents behind an alarm notification's dismiss and snooze buttons.
 * Both target AlarmNotificationActionReceiver and carry the alarm id in the ALARM_ID extra.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.AlarmNotificationActionReceiver;

public class AlarmNotificationActionReceiverPendingIntentBuilder {

    public static PendingIntent buildDismiss(Context context, String alarmId) {
        Intent intent = new Intent(context, AlarmNotificationActionReceiver.class);
        // Appending the id makes the action differ for each alarm, so each alarm gets its own
        // PendingIntent even though all share one request code. Extras alone would not separate
        // them, because PendingIntent matching ignores extras.
        intent.setAction("com.valtatix.alarmstreamer.action.DISMISS_CURRENT" + "-" + alarmId);
        intent.putExtra("ALARM_ID", alarmId);
        int requestCode = RequestCodes.ALARM_NOTIFICATION_ACTION_RECEIVER;
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }

    public static PendingIntent buildSnooze(Context context, String alarmId) {
        Intent intent = new Intent(context, AlarmNotificationActionReceiver.class);
        intent.setAction("com.valtatix.alarmstreamer.action.SNOOZE" + "-" + alarmId);
        intent.putExtra("ALARM_ID", alarmId);
        int requestCode = RequestCodes.ALARM_NOTIFICATION_ACTION_RECEIVER;
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }
}
