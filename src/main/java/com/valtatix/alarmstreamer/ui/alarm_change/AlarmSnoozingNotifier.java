/*
 * Shows a short toast telling the user when a snoozing alarm will ring again. call drops a null
 * alarm; buildMessage converts its execution time into a Calendar with AlarmUtil and formats it
 * with DateUtil's extended date format for the alarm_snoozing string.
 */
package com.valtatix.alarmstreamer.ui.alarm_change;

import android.content.Context;
import android.widget.Toast;

import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.domain.DateUtil;
import com.valtatix.domain.models.Alarm;

import java.util.Calendar;
import java.util.Date;

public class AlarmSnoozingNotifier {

    public static void call(Context context, Alarm snoozingAlarm) {
        if (snoozingAlarm == null) {
            return;
        }
        Toast.makeText(context, buildMessage(context, snoozingAlarm), Toast.LENGTH_SHORT).show();
    }

    private static String buildMessage(Context context, Alarm snoozingAlarm) {
        // The message reflects whatever execution time the alarm holds at the moment call runs.
        Calendar snoozingAlarmFiringTime = AlarmUtil.buildCalendarFromExecutionTime(snoozingAlarm.executionTime());
        Date snoozingAlarmFiringTimePretty = snoozingAlarmFiringTime.getTime();
        String snoozingAlarmFiringTimeString = DateUtil.buildExtendedDateFormat(context).format(snoozingAlarmFiringTimePretty);
        return context.getString(R.string.alarm_snoozing, snoozingAlarmFiringTimeString);
    }
}
