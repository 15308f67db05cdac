/*
 * Tells the user by toast how an edit changed an alarm's schedule, comparing the alarm before and
 * after the edit. buildMessage returns null when nothing worth reporting changed, and call then
 * shows no toast; a null old or new alarm also shows nothing.
 */
package com.valtatix.alarmstreamer.ui.alarm_change;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.domain.DateUtil;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;

import java.util.Calendar;
import java.util.Date;

public class ExecutionTimeChangeNotifier {

    public static void call(Context context, Alarm oldAlarm, Alarm newAlarm) {
        if (oldAlarm == null || newAlarm == null) {
            return;
        }

        String message = buildMessage(context, oldAlarm, newAlarm);
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Nullable
    private static String buildMessage(Context context, Alarm oldAlarm, Alarm newAlarm) {
        String message = null;

        // Cases: the new alarm is on with a different execution time, giving the scheduled message
        // with the new time; it is on with the same time, giving null, as after a ringtone-only
        // change; it was switched off while the old one was on, giving the cancelled message; it
        // is off before and after, giving null.
        if (newAlarm.on()) {
            ExecutionTime newAlarmExecutionTime = newAlarm.executionTime();
            if (!newAlarmExecutionTime.equals(oldAlarm.executionTime())) {
                Calendar newAlarmFiringTime = AlarmUtil.buildCalendarFromExecutionTime(newAlarmExecutionTime);
                Date newAlarmFiringTimePretty = newAlarmFiringTime.getTime();
                String newAlarmFiringTimeString = DateUtil.buildExtendedDateFormat(context).format(newAlarmFiringTimePretty);
                message = context.getString(R.string.alarm_scheduled, newAlarmFiringTimeString);
            }

        } else {
            if (oldAlarm.on()) {
                message = context.getString(R.string.alarm_cancelled);

            }
        }

        return message;
    }
}
