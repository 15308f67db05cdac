/*
 * Shows a short toast confirming that an alarm was cancelled. A null alarm shows nothing;
 * otherwise the text is always the alarm_cancelled string, whatever the alarm holds.
 */
package com.valtatix.alarmstreamer.ui.alarm_change;

import android.content.Context;
import android.widget.Toast;

import com.valtatix.alarmstreamer.R;
import com.valtatix.domain.models.Alarm;

public class AlarmDismissedNotifier {

    public static void call(Context context, Alarm alarm) {
        if (alarm == null) {
            return;
        }
        Toast.makeText(context, buildMessage(context), Toast.LENGTH_SHORT).show();
    }

    private static String buildMessage(Context context) {
        return context.getString(R.string.alarm_cancelled);
    }
}
