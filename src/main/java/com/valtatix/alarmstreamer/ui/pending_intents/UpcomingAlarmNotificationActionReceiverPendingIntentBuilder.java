/*
 * Builds the broadcast PendingIntent for the Dismiss button on an upcoming alarm notification.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmNotificationActionReceiver;

public class UpcomingAlarmNotificationActionReceiverPendingIntentBuilder {
    public static PendingIntent buildDismiss(Context context, String alarmId) {
        Intent intent = new Intent(context, UpcomingAlarmNotificationActionReceiver.class);
        // UpcomingAlarmNotificationActionReceiver acts only when the action equals this constant
        // plus "-" plus the alarm id, so this format must stay in step with its check. The suffix
        // also gives each alarm its own PendingIntent.
        intent.setAction(UpcomingAlarmNotificationActionReceiver.ACTION_DISMISS_UPCOMING + "-" + alarmId);
        intent.putExtra(UpcomingAlarmNotificationActionReceiver.EXTRA_ALARM_ID, alarmId);
        int requestCode = RequestCodes.UPCOMING_ALARM_NOTIFICATION_ACTION_RECEIVER;
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }
}
