/*
 * Tells RecyclerView's DiffUtil how two alarm list snapshots relate. Rows are matched by alarm id
 * and compared by full equality. When a matched row differs, the change is described by a Bundle
 * of boolean flags naming what changed. The flag keys are package-visible, so adapter code can
 * read the same names and rebind only the affected views. Several changes share a flag, since a
 * new hour or minute, a changed execution time and a changed time format all mark the time text.
 */
package com.valtatix.alarmstreamer.ui.alarms.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.valtatix.alarmstreamer.ui.alarms.models.AlarmWithTimeFormat;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import java.util.List;

class AlarmDiffCallback extends DiffUtil.ItemCallback<AlarmWithTimeFormat> {
    /**
     * Each key is only ever stored with the value true; its presence in the payload is the signal,
     * and an unchanged part simply has no key.
     */
    static final String HOURS_MINUTES_KEY = "HOURS_MINUTES";
    static final String ON_KEY = "ON";
    static final String REPEAT_ENABLED_KEY = "REPEAT_ENABLED";
    static final String REPEAT_WEEKDAYS = "REPEAT_WEEKDAYS";
    static final String REPEAT_WEEKDAYS_MONDAY_KEY = "REPEAT_WEEKDAYS_MONDAY";
    static final String REPEAT_WEEKDAYS_TUESDAY_KEY = "REPEAT_WEEKDAYS_TUESDAY";
    static final String REPEAT_WEEKDAYS_WEDNESDAY_KEY = "REPEAT_WEEKDAYS_WEDNESDAY";
    static final String REPEAT_WEEKDAYS_THURSDAY_KEY = "REPEAT_WEEKDAYS_THURSDAY";
    static final String REPEAT_WEEKDAYS_FRIDAY_KEY = "REPEAT_WEEKDAYS_FRIDAY";
    static final String REPEAT_WEEKDAYS_SATURDAY_KEY = "REPEAT_WEEKDAYS_SATURDAY";
    static final String REPEAT_WEEKDAYS_SUNDAY_KEY = "REPEAT_WEEKDAYS_SUNDAY";
    static final String RINGTONE_KEY = "RINGTONE";
    static final String FADE_IN_KEY = "FADE_IN";
    static final String EXECUTION_TIME_KEY = "EXECUTION_TIME";

    @Override
    public boolean areItemsTheSame(@NonNull AlarmWithTimeFormat oldAlarm, @NonNull AlarmWithTimeFormat newAlarm) {
        // Matching by id lets an edited alarm show as a change to the same row rather than as a
        // removal plus an insertion.
        return oldAlarm.id().equals(newAlarm.id());
    }

    @Override
    public boolean areContentsTheSame(@NonNull AlarmWithTimeFormat oldAlarm, @NonNull AlarmWithTimeFormat newAlarm) {
        // DiffUtil asks getChangePayload for details only when this returns false for a pair
        // already matched by id.
        return oldAlarm.equals(newAlarm);
    }

    @Nullable
    @Override
    public Object getChangePayload(@NonNull AlarmWithTimeFormat oldAlarm, @NonNull AlarmWithTimeFormat newAlarm) {
        // Flags accumulate in one Bundle, so a single diff can report several changes, for example
        // a new hour together with a toggled on switch.
        Bundle payload = new Bundle();

        // hour or minute changed
        if (newAlarm.hour() != oldAlarm.hour() || newAlarm.minute() != oldAlarm.minute()) {
            payload.putBoolean(HOURS_MINUTES_KEY, true);
        }

        // on state changed
        if (newAlarm.on() != oldAlarm.on()) {
            payload.putBoolean(ON_KEY, true);
        }

        // repeat enabled state changed
        if (newAlarm.repeatEnabled() != oldAlarm.repeatEnabled()) {
            payload.putBoolean(REPEAT_ENABLED_KEY, true);
        }

        // selection of each repeat weekday, indexed from Monday to Sunday
        List<Weekday> newRepeatWeekdays = newAlarm.repeatWeekdays();
        // Both lists are read by the same index, Monday at 0, so the old list needs at least as
        // many entries as the new one.
        List<Weekday> oldRepeatWeekdays = oldAlarm.repeatWeekdays();

        for (int i = 0; i < newRepeatWeekdays.size(); i++) {
            Weekday newWeekday = newRepeatWeekdays.get(i);
            Weekday oldWeekday = oldRepeatWeekdays.get(i);

            if (newWeekday.selected() != oldWeekday.selected()) {
                // The general key records that at least one weekday changed, and the per-day key
                // below names which one; an index past 6 would set only the general key.
                payload.putBoolean(REPEAT_WEEKDAYS, true);

                switch (i) {
                    case 0:
                        payload.putBoolean(REPEAT_WEEKDAYS_MONDAY_KEY, true);
                        break;
                    case 1:
                        payload.putBoolean(REPEAT_WEEKDAYS_TUESDAY_KEY, true);
                        break;
                    case 2:
                        payload.putBoolean(REPEAT_WEEKDAYS_WEDNESDAY_KEY, true);
                        break;
                    case 3:
                        payload.putBoolean(REPEAT_WEEKDAYS_THURSDAY_KEY, true);
                        break;
                    case 4:
                        payload.putBoolean(REPEAT_WEEKDAYS_FRIDAY_KEY, true);
                        break;
                    case 5:
                        payload.putBoolean(REPEAT_WEEKDAYS_SATURDAY_KEY, true);
                        break;
                    case 6:
                        payload.putBoolean(REPEAT_WEEKDAYS_SUNDAY_KEY, true);
                        break;
                }
            }
        }

        // ringtone type or playlist changed
        Ringtone newRingtone = newAlarm.ringtone();
        Ringtone oldRingtone = oldAlarm.ringtone();

        if (!newRingtone.type().equals(oldRingtone.type()) || newRingtone.playlistId() != oldRingtone.playlistId()) {
            payload.putBoolean(RINGTONE_KEY, true);
        }

        // fade in changed
        if (newAlarm.fadeIn() != oldAlarm.fadeIn()) {
            payload.putBoolean(FADE_IN_KEY, true);
        }


        // execution time appeared, disappeared or changed
        ExecutionTime newExecutionTime = newAlarm.executionTime();
        ExecutionTime oldExecutionTime = oldAlarm.executionTime();

        // Both flags are set when exactly one side has an execution time, or when both have one
        // and equals finds them different; two nulls set nothing here.
        if (newExecutionTime == null && oldExecutionTime != null || newExecutionTime != null && oldExecutionTime == null) {
            payload.putBoolean(HOURS_MINUTES_KEY, true);
            payload.putBoolean(EXECUTION_TIME_KEY, true);
        } else if (newExecutionTime != null && !newExecutionTime.equals(oldExecutionTime)) {
            payload.putBoolean(HOURS_MINUTES_KEY, true);
            payload.putBoolean(EXECUTION_TIME_KEY, true);
        }

        // time format changed
        if (newAlarm.is24HourFormat() != oldAlarm.is24HourFormat()) {
            // Switching between 12- and 24-hour display changes how both the alarm time and the
            // execution time are written, so both are flagged even when the values themselves are
            // equal.
            payload.putBoolean(HOURS_MINUTES_KEY, true);
            payload.putBoolean(EXECUTION_TIME_KEY, true);
        }

        // nothing changed
        if (payload.size() == 0) {
            // A null payload makes the adapter rebind the whole row, which covers a pair that
            // equals judged different while none of the checks above found a change.
            return null;
        }

        // something changed
        return payload;
    }
}
