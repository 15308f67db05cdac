/*
 * Schedules an exact wake-up broadcast two hours before an alarm's execution time. When it fires,
 * UpcomingAlarmReceiver posts the upcoming alarm notification.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.AlarmManagerCompat;

import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.ui.pending_intents.UpcomingAlarmReceiverPendingIntentBuilder;
import com.valtatix.domain.models.Alarm;

import java.util.Calendar;

class ScheduleUpcomingAlarmNotification {

    private Context mContext;
    private AlarmManager mManager;

    ScheduleUpcomingAlarmNotification(Context context) {
        mContext = context;
        mManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    void call(Alarm alarm) {
        Calendar calendar = AlarmUtil.buildCalendarFromExecutionTime(alarm.executionTime());
        // Example: an alarm at 09:00 gets a trigger at 07:00, which is exactly where
        // UpcomingAlarmPolicy's window of up to 7,200,000 ms ahead begins.
        calendar.add(Calendar.HOUR_OF_DAY, -2);

        PendingIntent receiveAlarm = UpcomingAlarmReceiverPendingIntentBuilder.call(mContext, alarm.id());
        long executionTime = calendar.getTimeInMillis();
        // Exact and allowed-while-idle, so Doze does not defer it. Scheduling the same alarm again
        // replaces the earlier trigger, because the PendingIntent matches.
        AlarmManagerCompat.setExactAndAllowWhileIdle(mManager, AlarmManager.RTC_WAKEUP, executionTime, receiveAlarm);
    }
}
