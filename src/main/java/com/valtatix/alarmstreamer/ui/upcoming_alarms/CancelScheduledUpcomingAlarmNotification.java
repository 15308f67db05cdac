/*
 * Unschedules the pending upcoming alarm notification broadcast for one alarm id.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.valtatix.alarmstreamer.ui.pending_intents.UpcomingAlarmReceiverPendingIntentBuilder;

class CancelScheduledUpcomingAlarmNotification {

    private Context mContext;
    private AlarmManager mManager;

    CancelScheduledUpcomingAlarmNotification(Context context) {
        mContext = context;
        mManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    void call(String id) {
        // The id-suffixed action makes this rebuilt PendingIntent match the one
        // ScheduleUpcomingAlarmNotification registered. Cancelling an id that was never scheduled
        // does nothing.
        PendingIntent receiveAlarm = UpcomingAlarmReceiverPendingIntentBuilder.call(mContext, id);
        mManager.cancel(receiveAlarm);
    }
}
