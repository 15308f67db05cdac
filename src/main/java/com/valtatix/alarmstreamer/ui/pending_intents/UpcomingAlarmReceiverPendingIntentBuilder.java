/*
 * Builds the broadcast PendingIntent that AlarmManager fires to post an upcoming alarm
 * notification. The cancel path rebuilds the same PendingIntent to unschedule it.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmReceiver;

public class UpcomingAlarmReceiverPendingIntentBuilder {

    public static PendingIntent call(Context context, String alarmId) {
        Intent intent = new Intent(context, UpcomingAlarmReceiver.class);
        // Scheduling and cancelling must produce the same action, target and request code, because
        // AlarmManager.cancel matches on those and not on extras.
        intent.setAction(UpcomingAlarmReceiver.ACTION_SHOW_NOTIFICATION + "-" + alarmId);
        intent.putExtra(UpcomingAlarmReceiver.EXTRA_ALARM_ID, alarmId);
        int requestCode = RequestCodes.UPCOMING_ALARM_RECEIVER;
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }
}
