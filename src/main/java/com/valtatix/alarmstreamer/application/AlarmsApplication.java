/*
 * Carries out user edits to alarms: add, time, on/off, repeat, ringtone, fade-in and delete. Each
 * update method builds a new Alarm copy with a recomputed execution time and writes it inside
 * Transaction.call. It then broadcasts an update with the alarm id and drops the old upcoming
 * notification and its scheduled display. Finally it either schedules the alarm and its
 * notification again or cancels the system alarm. The same clearing-then-rescheduling order
 * repeats in each update method, so a change to one usually belongs in all of them.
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
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import java.util.ArrayList;
import java.util.List;

public class AlarmsApplication {

    /**
     * Inserts a new alarm with the given hour and minute, the weekday list from
     * getDefaultAlarmRepeatWeekdays, a DEEZER_FLOW ringtone and an execution time computed from
     * hour and minute, then reads it back by the returned id. Returns that id, or null if the read
     * finds nothing, in which case nothing is scheduled.
     */
    public static String add(Context dependencyContext, int hour, int minute) {
        AlarmScheduler scheduler = new AlarmScheduler();

        String addedId = AlarmRepository.insert(
                hour,
                minute,
                false,
                getDefaultAlarmRepeatWeekdays(),
                new Ringtone(Ringtone.Type.DEEZER_FLOW),
                false,
                scheduler.calculateExecutionTime(hour, minute));

        Alarm added = AlarmRepository.getById(addedId);
        if (added == null) {
            return null;
        }

        // Scheduling works from the alarm as read back from the repository, not from the arguments
        // passed to insert.
        scheduler.schedule(dependencyContext, added);
        UpcomingAlarmNotificationManager.showOrSchedule(dependencyContext, added);

        return addedId;
    }

    public static void updateAlarmTime(Context dependencyContext, Alarm alarm, int hour, int minute) {
        if (alarm == null) {
            return;
        }

        AlarmScheduler scheduler = new AlarmScheduler();
        // Here the time is recomputed and scheduled whether or not the alarm is on, using the
        // alarm's current repeat settings.
        ExecutionTime nextAlarmTime = scheduler.calculateExecutionTime(
                hour,
                minute,
                alarm.repeatEnabled(),
                alarm.repeatWeekdays());
        final Alarm updated = alarm.withHourMinute(hour, minute).withExecutionTime(nextAlarmTime);

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, updated);
            }
        });

        // Only the id is broadcast, so passing the pre-edit alarm still names the right entry;
        // listeners must reload it to see the new time.
        AlarmEventBroadcaster.update(dependencyContext, alarm);
        // Both the shown upcoming notification and its pending display are removed before
        // rescheduling, so nothing for the old time remains.
        UpcomingAlarmNotificationManager.dismiss(dependencyContext, updated);
        UpcomingAlarmNotificationManager.cancelScheduled(dependencyContext, updated.id());
        scheduler.schedule(dependencyContext, updated);
        UpcomingAlarmNotificationManager.showOrSchedule(dependencyContext, updated);
    }

    public static void updateAlarmOn(Context dependencyContext, Alarm alarm, boolean value) {
        if (alarm == null) {
            return;
        }

        AlarmScheduler scheduler = new AlarmScheduler();
        // A value of true gives an execution time computed from the stored hour, minute and repeat
        // settings; false gives null.
        final Alarm updated = alarm.withExecutionTime(value ? scheduler
                .calculateExecutionTime(
                        alarm.hour(),
                        alarm.minute(),
                        alarm.repeatEnabled(),
                        alarm.repeatWeekdays())
                : null);

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, updated);
            }
        });

        AlarmEventBroadcaster.update(dependencyContext, alarm);
        UpcomingAlarmNotificationManager.dismiss(dependencyContext, updated);
        UpcomingAlarmNotificationManager.cancelScheduled(dependencyContext, updated.id());
        // on() is read from the updated copy, so the branch follows the new execution time rather
        // than the state of the alarm passed in.
        if (updated.on()) {
            scheduler.schedule(dependencyContext, updated);
            UpcomingAlarmNotificationManager.showOrSchedule(dependencyContext, updated);
        } else {
            new AlarmUtil(dependencyContext).cancelAlarm(updated.id());
        }
    }

    public static void updateAlarmRepeatState(Context dependencyContext, Alarm alarm, boolean repeatEnabled, List<Weekday> repeatWeekdays) {
        if (alarm == null) {
            return;
        }

        AlarmScheduler scheduler = new AlarmScheduler();

        // The new repeat flag and weekdays, not the stored ones, feed the calculation, so the next
        // time reflects the edit; an alarm that is off gets a null time.
        ExecutionTime nextAlarmTime = alarm.on() ? scheduler.calculateExecutionTime(
                alarm.hour(),
                alarm.minute(),
                repeatEnabled,
                repeatWeekdays)
                : null;

        final Alarm updated = alarm
                .withRepeatEnabled(repeatEnabled)
                .withRepeatWeekdays(repeatWeekdays)
                .withExecutionTime(nextAlarmTime);

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, updated);
            }
        });

        AlarmEventBroadcaster.update(dependencyContext, alarm);
        UpcomingAlarmNotificationManager.dismiss(dependencyContext, updated);
        UpcomingAlarmNotificationManager.cancelScheduled(dependencyContext, updated.id());
        if (updated.on()) {
            scheduler.schedule(dependencyContext, updated);
            UpcomingAlarmNotificationManager.showOrSchedule(dependencyContext, updated);
        } else {
            new AlarmUtil(dependencyContext).cancelAlarm(updated.id());
        }
    }

    public static void updateAlarmRingtone(Context dependencyContext, Alarm alarm, Ringtone ringtone) {
        if (alarm == null) {
            return;
        }

        AlarmScheduler scheduler = new AlarmScheduler();

        // The execution time is recomputed even though only the ringtone changes; an alarm that is
        // off gets null.
        ExecutionTime nextAlarmTime = alarm.on() ? scheduler.calculateExecutionTime(
                alarm.hour(),
                alarm.minute(),
                alarm.repeatEnabled(),
                alarm.repeatWeekdays())
                : null;

        final Alarm updated = alarm.withRingtone(ringtone).withExecutionTime(nextAlarmTime);

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, updated);
            }
        });

        AlarmEventBroadcaster.update(dependencyContext, alarm);
        UpcomingAlarmNotificationManager.dismiss(dependencyContext, updated);
        UpcomingAlarmNotificationManager.cancelScheduled(dependencyContext, updated.id());
        if (updated.on()) {
            scheduler.schedule(dependencyContext, updated);
            UpcomingAlarmNotificationManager.showOrSchedule(dependencyContext, updated);
        } else {
            new AlarmUtil(dependencyContext).cancelAlarm(updated.id());
        }
    }

    public static void updateAlarmFadeIn(Context dependencyContext, Alarm alarm, boolean fadeIn) {
        if (alarm == null) {
            return;
        }

        AlarmScheduler scheduler = new AlarmScheduler();

        // As with the ringtone edit, an alarm that is on has its time recomputed from unchanged
        // settings, and an alarm that is off gets null.
        ExecutionTime nextAlarmTime = alarm.on() ? scheduler.calculateExecutionTime(
                alarm.hour(),
                alarm.minute(),
                alarm.repeatEnabled(),
                alarm.repeatWeekdays())
                : null;

        final Alarm updated = alarm.withFadeIn(fadeIn).withExecutionTime(nextAlarmTime);

        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                update(step, updated);
            }
        });

        AlarmEventBroadcaster.update(dependencyContext, alarm);
        UpcomingAlarmNotificationManager.dismiss(dependencyContext, updated);
        UpcomingAlarmNotificationManager.cancelScheduled(dependencyContext, updated.id());
        if (updated.on()) {
            scheduler.schedule(dependencyContext, updated);
            UpcomingAlarmNotificationManager.showOrSchedule(dependencyContext, updated);
        } else {
            new AlarmUtil(dependencyContext).cancelAlarm(updated.id());
        }
    }

    public static void delete(Context dependencyContext, Alarm alarm) {
        if (alarm == null) {
            return;
        }

        // No lookup follows the delete; each cleanup step works from the alarm passed in.
        AlarmEventBroadcaster.update(dependencyContext, alarm);
        AlarmRepository.delete(alarm.id());
        UpcomingAlarmNotificationManager.dismiss(dependencyContext, alarm);
        UpcomingAlarmNotificationManager.cancelScheduled(dependencyContext, alarm.id());
        new AlarmUtil(dependencyContext).cancelAlarm(alarm.id());
    }

    /**
     * Returns seven weekday entries labelled M, T, W, T, F, S, S, each constructed with true. The
     * labels repeat, so a label alone does not identify a day.
     */
    private static List<Weekday> getDefaultAlarmRepeatWeekdays() {
        List<Weekday> newRepeatWeekdays = new ArrayList<>();
        newRepeatWeekdays.add(new Weekday("M", true));
        newRepeatWeekdays.add(new Weekday("T", true));
        newRepeatWeekdays.add(new Weekday("W", true));
        newRepeatWeekdays.add(new Weekday("T", true));
        newRepeatWeekdays.add(new Weekday("F", true));
        newRepeatWeekdays.add(new Weekday("S", true));
        newRepeatWeekdays.add(new Weekday("S", true));
        return newRepeatWeekdays;
    }

    /**
     * Each update method writes through this helper, using the step that Transaction.call hands to
     * the wrapper.
     */
    private static void update(TransactionStep step, Alarm alarm) {
        AlarmRepository.update(step, alarm);
    }
}
