package com.valtatix.alarmstreamer.domain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;

import com.valtatix.alarmstreamer.ui.pending_intents.AlarmReceiverPendingIntentBuilder;
import com.valtatix.alarmstreamer.ui.pending_intents.AlarmsActivityPendingIntentBuilder;
import com.valtatix.domain.common.time.ClockFactory;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.ext.ExecutionTimeExtKt;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Helper class for scheduling/cancelling alarms using the {@link AlarmManager}
 */
public class AlarmUtil {

    private static final String TAG = "AlarmUtil";

    public static Calendar buildCalendarFromExecutionTime(ExecutionTime executionTime) {
        return ExecutionTimeExtKt.toClock(executionTime).toCalendar();
    }

    public static Calendar buildCalendarFromTime(int hour, int minute) {
        return new ClockFactory().create(hour, minute).toCalendar();
    }

    private final Context mContext;

    private final AlarmManager mAlarmManager;

    public AlarmUtil(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Schedules an alarm for the given execution time.
     *
     * @param alarm The alarm to be set.
     */
    void scheduleAlarm(Alarm alarm) {
        // alarm.executionTime() must be set. It is converted here and dereferenced again when the
        // schedule is logged.
        Calendar calendar = buildCalendarFromExecutionTime(alarm.executionTime());

        PendingIntent showIntent = AlarmsActivityPendingIntentBuilder.call(mContext);
        // The operation intent is built from the alarm id alone. cancelAlarm rebuilds it with the
        // same id so AlarmManager can match it. Scheduling the same id again replaces the earlier
        // alarm, as long as the builder yields an equal PendingIntent for equal ids.
        PendingIntent operationIntent = AlarmReceiverPendingIntentBuilder.call(
                mContext,
                alarm.id()
        );

        // Use `AlarmManagerCompat.setAlarmClock()` to set exact alarms across OS versions
        AlarmManagerCompat.setAlarmClock(
                mAlarmManager,
                calendar.getTimeInMillis(),
                showIntent,
                operationIntent
        );

        logAlarmScheduled(alarm.executionTime());
    }

    /**
     * Cancels the alarm with the specified id. If no alarm exist with the id, nothing is cancelled.
     *
     * @param alarmId The id of the alarm to be canceled
     */
    public void cancelAlarm(String alarmId) {
        // Cancelling an id that was never scheduled is a no-op.
        PendingIntent operationIntent = AlarmReceiverPendingIntentBuilder.call(mContext, alarmId);
        mAlarmManager.cancel(operationIntent);
    }

    /**
     * Cancels all alarm in the collection.
     *
     * @param alarms The alarms to be canceled.
     */
    public void cancelAlarms(Collection<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            cancelAlarm(alarm.id());
        }
    }

    /**
     * Locale.US keeps the digits ASCII. %2d pads the hour with a space, so 7:05 logs as " 7:05".
     * Note that the date is printed before the month.
     */
    private void logAlarmScheduled(ExecutionTime executionTime) {
        String logMessage = String.format(
                Locale.US,
                "Alarm scheduled at (%2d:%02d) Year: %d, Date: %d, Month: %d",
                executionTime.hour(),
                executionTime.minute(),
                executionTime.year(),
                executionTime.date(),
                executionTime.month()
        );
        Log.v(TAG, logMessage);
    }

}
