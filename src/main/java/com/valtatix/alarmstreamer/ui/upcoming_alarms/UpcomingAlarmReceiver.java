/*
 * Receives the broadcast scheduled two hours before an alarm and posts its upcoming alarm
 * notification. The alarm is reloaded by the ALARM_ID extra, so an alarm deleted in the meantime
 * posts nothing. If the alarm has no execution time, nothing is shown; instead a crash report is
 * sent carrying the total alarm count.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtatix.alarmstreamer.Config;
import com.valtatix.alarmstreamer.crash_reporting.Crash;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.Alarm;

public class UpcomingAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = UpcomingAlarmReceiver.class.getSimpleName();

    public static final String ACTION_SHOW_NOTIFICATION = "com.valtatix.alarmstreamer.action.SHOW_NOTIFICATION";
    public static final String EXTRA_ALARM_ID = "ALARM_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Receiving upcoming alarm intent...");

        if (intent == null) {
            return;
        }

        Alarm alarm = AlarmRepository.getById(intent.getStringExtra(EXTRA_ALARM_ID));
        if (alarm == null) {
            return;
        }

        if (alarm.executionTime() == null) {
            Config.buildCrashReporterInstance(context).report(
                    Crash.Builder.aCrash()
                            .throwable(new NoExecutionTimeException())
                            .addLong("Alarm count", AlarmRepository.all().size())
                            .build());
        } else {
            // The policy window is not checked again here, so the notification is posted whenever
            // this broadcast arrives.
            ShowUpcomingAlarmNotification show = new ShowUpcomingAlarmNotification(context);
            show.call(alarm);
        }
    }

    /**
     * Exists only to give the crash report a throwable.
     */
    private static class NoExecutionTimeException extends Exception {
        NoExecutionTimeException() {
            super("No execution time.");
        }
    }
}
