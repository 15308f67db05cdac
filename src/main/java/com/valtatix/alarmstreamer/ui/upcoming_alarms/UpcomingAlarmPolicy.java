/*
 * Decides whether an alarm counts as upcoming, which is the test that chooses between showing its
 * notification now and scheduling it.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;

class UpcomingAlarmPolicy {

    static boolean satisfies(Alarm alarm) {
        ExecutionTime executionTime = alarm.executionTime();
        if (executionTime == null) {
            return false;
        }
        // Example: 7,200,000 ms is two hours. An alarm 90 minutes out, at 5,400,000 ms, passes;
        // one due now or already past fails.
        long time = AlarmUtil.buildCalendarFromExecutionTime(executionTime).getTimeInMillis();
        long now = System.currentTimeMillis();
        // Upcoming means due within the next two hours.
        return (time - now) > 0 && (time - now) <= 7200000L;
    }
}
