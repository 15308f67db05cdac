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

/**
 * Compares alarm rows by id. For changed rows it builds a Bundle payload whose keys name the parts
 * that need rebinding.
 */
class AlarmDiffCallback extends DiffUtil.ItemCallback<AlarmWithTimeFormat> {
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
    public boolean areItemsTheSame(@NonNull AlarmWithTimeFormat alarm1, @NonNull AlarmWithTimeFormat alarm2) {
        // The same id means the same row, even if every other field changed.
        return alarm1.id().equals(alarm2.id());
    }

    @Override
    public boolean areContentsTheSame(@NonNull AlarmWithTimeFormat alarm1, @NonNull AlarmWithTimeFormat alarm2) {
        // Relies on AlarmWithTimeFormat.equals covering every field shown in the row, including
        // the time format.
        return alarm1.equals(alarm2);
    }

    @Nullable
    @Override
    public Object getChangePayload(@NonNull AlarmWithTimeFormat alarm1, @NonNull AlarmWithTimeFormat alarm2) {
        Bundle payload = new Bundle();

        // hour or minute changed
        if (alarm2.hour() != alarm1.hour() || alarm2.minute() != alarm1.minute()) {
            payload.putBoolean(HOURS_MINUTES_KEY, true);
        }

        // on state changed
        if (alarm2.on() != alarm1.on()) {
            payload.putBoolean(ON_KEY, true);
        }

        // repeat enabled state changed
        if (alarm2.repeatEnabled() != alarm1.repeatEnabled()) {
            payload.putBoolean(REPEAT_ENABLED_KEY, true);
        }

        // selection of each repeat weekday, indexed from Monday to Sunday
        List<Weekday> repeatWeekdays1 = alarm2.repeatWeekdays();
        // repeatWeekdays1 comes from the new item. Both lists are read by the same index, Monday
        // at 0, so the old list needs at least as many entries as the new one.
        List<Weekday> repeatWeekdays2 = alarm1.repeatWeekdays();

        for (int i = 0; i < repeatWeekdays1.size(); i++) {
            Weekday weekday1 = repeatWeekdays1.get(i);
            Weekday weekday2 = repeatWeekdays2.get(i);

            if (weekday1.selected() != weekday2.selected()) {
                // REPEAT_WEEKDAYS flags that some day changed. The per-day key says which day.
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
        Ringtone ringtone1 = alarm2.ringtone();
        Ringtone ringtone2 = alarm1.ringtone();

        // A change in either the ringtone type or the playlist rebinds the ringtone view.
        if (!ringtone1.type().equals(ringtone2.type()) || ringtone1.playlistId() != ringtone2.playlistId()) {
            payload.putBoolean(RINGTONE_KEY, true);
        }

        // fade in changed
        if (alarm2.fadeIn() != alarm1.fadeIn()) {
            payload.putBoolean(FADE_IN_KEY, true);
        }


        // execution time appeared, disappeared or changed
        ExecutionTime executionTime1 = alarm2.executionTime();
        ExecutionTime executionTime2 = alarm1.executionTime();

        if (executionTime1 == null && executionTime2 != null || executionTime1 != null && executionTime2 == null) {
            // Execution time is shown alongside the alarm time, so any change to it also refreshes
            // hours and minutes.
            payload.putBoolean(HOURS_MINUTES_KEY, true);
            payload.putBoolean(EXECUTION_TIME_KEY, true);
        } else if (executionTime1 != null && !executionTime1.equals(executionTime2)) {
            payload.putBoolean(HOURS_MINUTES_KEY, true);
            payload.putBoolean(EXECUTION_TIME_KEY, true);
        }

        // time format changed
        if (alarm2.is24HourFormat() != alarm1.is24HourFormat()) {
            // Switching between 12- and 24-hour format changes how both the alarm time and the
            // execution time are written.
            payload.putBoolean(HOURS_MINUTES_KEY, true);
            payload.putBoolean(EXECUTION_TIME_KEY, true);
        }

        // nothing changed
        if (payload.size() == 0) {
            return null;
        }

        // something changed
        return payload;
    }
}
