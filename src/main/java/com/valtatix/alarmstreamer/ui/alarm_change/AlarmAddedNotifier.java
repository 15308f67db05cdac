/*
 * Shows a short toast telling the user when a newly added alarm will fire. call ignores a null
 * alarm; otherwise buildMessage turns the alarm's execution time into a Calendar through
 * AlarmUtil, formats that moment with DateUtil's extended date format for the context, and fills
 * it into the alarm_scheduled string.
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

public class AlarmAddedNotifier {

    public static void call(Context context, Alarm alarm) {
        if (alarm == null) {
            return;
        }
        Toast.makeText(context, buildMessage(context, alarm), Toast.LENGTH_SHORT).show();
    }

    private static String buildMessage(Context context, Alarm alarm) {
        Calendar alarmTime = AlarmUtil.buildCalendarFromExecutionTime(alarm.executionTime());
        Date alarmFiringTimePretty = alarmTime.getTime();
        String alarmFiringTimeString = DateUtil.buildExtendedDateFormat(context).format(alarmFiringTimePretty);
        return context.getString(R.string.alarm_scheduled, alarmFiringTimeString);
    }
}
