/*
 * Handles bulk scheduling for every alarm that has an execution time. setup registers those alarms
 * with the scheduler and with upcoming-alarm notifications. tearDown cancels both and then deletes
 * the stored execution times.
 */
package com.valtatix.alarmstreamer;

import android.content.Context;

import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.domain.AlarmScheduler;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmNotificationManager;
import com.valtatix.domain.models.Alarm;

import java.util.List;

public class Alarms {

    public static void setup(Context context) {
        List<Alarm> setupAlarms = AlarmRepository.withExecutionTime();
        new AlarmScheduler().schedule(context, setupAlarms);
        UpcomingAlarmNotificationManager.showOrScheduleAll(context, setupAlarms);
    }

    public static void tearDown(Context context) {
        List<Alarm> toBeTorndown = AlarmRepository.withExecutionTime();
        new AlarmUtil(context).cancelAlarms(toBeTorndown);
        UpcomingAlarmNotificationManager.dismissAllAndCancelAllScheduled(context, toBeTorndown);
        // Deletion comes last because the list above had to be read while the execution times
        // still existed.
        AlarmRepository.deleteAllExecutionTimes();
    }
}
