/*
 * Entry point for upcoming alarm notifications. Each alarm is either shown now, when
 * UpcomingAlarmPolicy puts it inside the two-hour window, or scheduled to be shown when that
 * window opens. Other methods remove posted notifications, cancel scheduled broadcasts, and
 * withdraw the group summary once no stored alarm is upcoming.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.Alarm;

import java.util.List;

public class UpcomingAlarmNotificationManager {

    public static void showOrSchedule(Context context, Alarm alarm) {
        ShowUpcomingAlarmNotification show = new ShowUpcomingAlarmNotification(context);
        ScheduleUpcomingAlarmNotification schedule = new ScheduleUpcomingAlarmNotification(context);

        showOrSchedule(show, schedule, alarm);
    }

    /**
     * One pair of helpers serves the whole list; an empty list does nothing.
     */
    public static void showOrScheduleAll(Context context, List<Alarm> alarms) {
        ShowUpcomingAlarmNotification show = new ShowUpcomingAlarmNotification(context);
        ScheduleUpcomingAlarmNotification schedule = new ScheduleUpcomingAlarmNotification(context);

        for (Alarm alarm : alarms) {
            showOrSchedule(show, schedule, alarm);
        }
    }

    public static void dismiss(Context context, Alarm alarm) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Tag alarm.id() with id 1 matches what ShowUpcomingAlarmNotification posts.
        manager.cancel(alarm.id(), 1);
        updateSummary(manager);
    }

    public static void dismissAllAndCancelAllScheduled(Context context, List<Alarm> alarms) {
        // cancelAll removes every notification this app has posted, not only the upcoming ones.
        NotificationManagerCompat.from(context).cancelAll();

        CancelScheduledUpcomingAlarmNotification cancel = new CancelScheduledUpcomingAlarmNotification(context);
        for (Alarm alarm : alarms) {
            cancel.call(alarm.id());
        }
    }

    public static void cancelScheduled(Context context, String alarmId) {
        CancelScheduledUpcomingAlarmNotification cancelScheduled = new CancelScheduledUpcomingAlarmNotification(context);
        cancelScheduled.call(alarmId);
    }

    private static void showOrSchedule(ShowUpcomingAlarmNotification show, ScheduleUpcomingAlarmNotification schedule, Alarm alarm) {
        // Example: an alarm 90 minutes away is shown now. An alarm 5 hours away is scheduled to
        // show 3 hours from now.
        if (UpcomingAlarmPolicy.satisfies(alarm)) {
            show.call(alarm);
        } else {
            schedule.call(alarm);
        }
    }


    private static void updateSummary(NotificationManagerCompat compat) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        // This looks at stored alarms' times, not at which notifications are still posted. The
        // summary, id 2, stays while any alarm remains inside the window.
        if (UpcomingAlarmNotificationManager.noUpcomingAlarms()) {
            compat.cancel(2);
        }
    }

    private static boolean noUpcomingAlarms() {
        List<Alarm> alarms = AlarmRepository.withExecutionTime();
        for (Alarm alarm : alarms) {
            if (UpcomingAlarmPolicy.satisfies(alarm)) {
                return false;
            }
        }
        return true;
    }
}
