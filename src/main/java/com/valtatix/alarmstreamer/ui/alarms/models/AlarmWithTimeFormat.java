/*
 * Pairs a domain Alarm with a flag for whether its time should be shown in 24-hour form. Every
 * alarm accessor passes straight through to the wrapped Alarm. Equality needs both the alarm and
 * the flag to match, so the same alarm with a different time format counts as a different value.
 */
package com.valtatix.alarmstreamer.ui.alarms.models;

import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import java.util.List;

public class AlarmWithTimeFormat {

    private Alarm mAlarm;
    private boolean mIs24HourFormat;

    public AlarmWithTimeFormat(Alarm alarm, boolean is24HourFormat) {
        mAlarm = alarm;
        mIs24HourFormat = is24HourFormat;
    }

    public String id() {
        return mAlarm.id();
    }

    public int hour() {
        return mAlarm.hour();
    }

    public int minute() {
        return mAlarm.minute();
    }

    public boolean repeatEnabled() {
        return mAlarm.repeatEnabled();
    }

    public List<Weekday> repeatWeekdays() {
        return mAlarm.repeatWeekdays();
    }

    public Ringtone ringtone() {
        return mAlarm.ringtone();
    }

    public boolean fadeIn() {
        return mAlarm.fadeIn();
    }

    public ExecutionTime executionTime() {
        return mAlarm.executionTime();
    }

    public boolean on() {
        return mAlarm.on();
    }

    public Alarm getAlarm() {
        return mAlarm;
    }

    public boolean is24HourFormat() {
        return mIs24HourFormat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlarmWithTimeFormat that = (AlarmWithTimeFormat) o;

        return mAlarm.equals(that.mAlarm) && mIs24HourFormat == that.mIs24HourFormat;
    }

    @Override
    public int hashCode() {
        // Hashing only the alarm still agrees with equals, because equal objects always hold equal
        // alarms.
        return mAlarm.hashCode();
    }
}
