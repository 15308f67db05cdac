/*
 * Applies the user's dismiss and snooze choices to a ringing alarm. Each path builds a changed
 * copy of the Alarm and writes it through Transaction.call into AlarmRepository. It then
 * broadcasts the event and schedules the next ring and its upcoming notification. Other
 * application classes also call scheduleNext directly.
 */
package com.valtatix.alarmstreamer.application;

import android.content.Context;

import com.valtatix.alarmstreamer.AlarmEventBroadcaster;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.domain.AlarmScheduler;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.infrastructure.storage.Transaction;
import com.valtatix.alarmstreamer.infrastructure.storage.TransactionStep;
import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmNotificationManager;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;

import java.util.Calendar;

public class AlarmActionApplication {

    private static final int SNOOZE_TIME_IN_MINUTES = 5;

    public static void dismiss(Context dismissingContext, Alarm alarm) {
        if (alarm == null) {
            return;
        }

        AlarmEventBroadcaster.dismiss(dismissingContext, alarm);
        scheduleNext(dismissingContext, alarm);
    }

    public static void snooze(Context snoozeContext, Alarm alarm) {
        if (alarm == null) {
            return;
        }

        // Example: pressed at 07:02:37, the time becomes 07:07:37 and then 07:07:00 once seconds
        // are cleared; Calendar.add carries 23:58 over to 00:03 on the next day. The month passed
        // on is Calendar's zero-based one.
        final Calendar snoozeTime = Calendar.getInstance();
        snoozeTime.add(Calendar.MINUTE, SNOOZE_TIME_IN_MINUTES);
        snoozeTime.set(Calendar.SECOND, 0);
        final Alarm snoozeAlarm = alarm.withExecutionTime(new ExecutionTime(
                snoozeTime.get(Calendar.YEAR),
                snoozeTime.get(Calendar.MONTH),
                snoozeTime.get(Calendar.DAY_OF_MONTH),
                snoozeTime.get(Calendar.HOUR_OF_DAY),
                snoozeTime.get(Calendar.MINUTE)));

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, snoozeAlarm);
            }
        });

        // The broadcast carries only the id and goes out after the write, so listeners that reload
        // the alarm see the snoozed time.
        AlarmEventBroadcaster.snooze(snoozeContext, snoozeAlarm);

        new AlarmScheduler().schedule(snoozeContext, snoozeAlarm);
        UpcomingAlarmNotificationManager.showOrSchedule(snoozeContext, snoozeAlarm);
    }

    public static void scheduleNext(Context context, Alarm alarm) {
        AlarmScheduler scheduler = new AlarmScheduler();
        // A repeating alarm gets its next execution time from the scheduler; a one-off alarm gets
        // null, and that null is what gets stored.
        final Alarm nextAlarm = alarm.withExecutionTime(
                alarm.repeatEnabled() ? scheduler.calculateNextExecutionTime(alarm) : null);

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, nextAlarm);
            }
        });

        // The branch reads on() from the copy that already carries the new execution time. When
        // that copy is off, the pending system alarm for this id is cancelled instead.
        if (nextAlarm.on()) {
            scheduler.schedule(context, nextAlarm);
            UpcomingAlarmNotificationManager.showOrSchedule(context, nextAlarm);
        } else {
            new AlarmUtil(context).cancelAlarm(nextAlarm.id());
        }
    }

    private static void update(TransactionStep step, Alarm alarm) {
        AlarmRepository.update(step, alarm);
    }
}
