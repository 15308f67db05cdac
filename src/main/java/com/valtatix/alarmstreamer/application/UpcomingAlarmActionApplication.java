/*
 * Dismisses an upcoming alarm before it rings: the alarm moves to its next execution time, or
 * loses its execution time if it is a one-off. Its upcoming notification is removed afterwards.
 */
package com.valtatix.alarmstreamer.application;

import android.content.Context;

import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmNotificationManager;
import com.valtatix.domain.models.Alarm;

public class UpcomingAlarmActionApplication {

    public static void dismiss(Context dismissContext, Alarm dismissing) {
        if (dismissing == null) {
            return;
        }

        AlarmActionApplication.scheduleNext(dismissContext, dismissing);
        UpcomingAlarmNotificationManager.dismiss(dismissContext, dismissing);
    }
}
