/*
 * Tests for AlarmDiffCallback on AlarmWithTimeFormat rows, which pair an alarm with the clock
 * format. Rows count as the same item when the alarm id matches, whatever else differs. For
 * changed contents, getChangePayload returns a Bundle whose keys name each changed part of the
 * alarm, while equal contents give a null payload. assertKeys compares only the set of keys,
 * ignoring their order and values.
 */
package com.valtatix.alarmstreamer.ui.alarms.adapter;

import android.os.Bundle;

import com.valtatix.alarmstreamer.ui.alarms.models.AlarmWithTimeFormat;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The payload keys that AlarmsRecyclerAdapter reads to rebind only the changed parts of a row. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDiffCallbackTest {

    private final AlarmDiffCallback callback = new AlarmDiffCallback();
    /**
     * Base alarm "a": 7:30, repeat off, all days selected, Flow ringtone, no fade-in, with an
     * execution time, so it counts as on.
     */
    private final Alarm alarm = new Alarm("a", 7, 30, false, days(-1), new Ringtone(Ringtone.Type.DEEZER_FLOW),
            false, new ExecutionTime(2030, 2, 5, 7, 30));

    @Test
    public void sameIdIsSameRowAndEqualContentsGiveNoPayload() {
        AlarmWithTimeFormat copy = row(new Alarm("a", 7, 30, false, days(-1), new Ringtone(Ringtone.Type.DEEZER_FLOW),
                false, new ExecutionTime(2030, 2, 5, 7, 30)), true);
        assertTrue(callback.areContentsTheSame(row(alarm, true), copy));
        assertNull(callback.getChangePayload(row(alarm, true), copy));
        // Same id with a different time is still the same item, so the row is updated in place
        // rather than replaced.
        assertTrue(callback.areItemsTheSame(row(alarm, true), row(alarm.withHourMinute(9, 0), true)));
        assertFalse(callback.areItemsTheSame(row(alarm, true),
                row(new Alarm("b", 7, 30, false, days(-1), alarm.ringtone(), false, alarm.executionTime()), true)));
    }

    @Test
    public void payloadNamesEachChangedPart() {
        assertKeys(alarm, alarm.withHourMinute(8, 30), true, "HOURS_MINUTES");
        // Clearing the execution time also flips the on state, so three keys appear:
        // EXECUTION_TIME, HOURS_MINUTES and ON.
        assertKeys(alarm, alarm.withExecutionTime(null), true, "EXECUTION_TIME", "HOURS_MINUTES", "ON");
        // A different date changes the execution time, and HOURS_MINUTES comes along with it.
        assertKeys(alarm, alarm.withExecutionTime(new ExecutionTime(2030, 2, 6, 7, 30)), true, "EXECUTION_TIME", "HOURS_MINUTES");
        assertKeys(alarm, alarm.withRepeatEnabled(true), true, "REPEAT_ENABLED");
        // Clearing Tuesday gives the general weekdays key plus one key for that day.
        assertKeys(alarm, alarm.withRepeatWeekdays(days(1)), true, "REPEAT_WEEKDAYS", "REPEAT_WEEKDAYS_TUESDAY");
        assertKeys(alarm, alarm.withRepeatWeekdays(days(6)), true, "REPEAT_WEEKDAYS", "REPEAT_WEEKDAYS_SUNDAY");
        Alarm onPlaylist = alarm.withRingtone(new Ringtone(10, "Morning"));
        assertKeys(alarm, onPlaylist, true, "RINGTONE");
        assertKeys(onPlaylist, onPlaylist.withRingtone(new Ringtone(20, "Evening")), true, "RINGTONE");
        assertKeys(alarm, alarm.withFadeIn(true), true, "FADE_IN");
        // The same alarm bound with a different clock format changes both time texts and nothing
        // else.
        assertKeys(alarm, alarm, false, "EXECUTION_TIME", "HOURS_MINUTES");
    }

    private void assertKeys(Alarm from, Alarm to, boolean toIs24Hour, String... keys) {
        Bundle payload = (Bundle) callback.getChangePayload(row(from, true), row(to, toIs24Hour));
        // Sets compare the keys without regard to order.
        assertEquals(new TreeSet<>(Arrays.asList(keys)), new TreeSet<>(payload.keySet()));
    }

    private static AlarmWithTimeFormat row(Alarm alarm, boolean is24Hour) {
        return new AlarmWithTimeFormat(alarm, is24Hour);
    }

    /** Every day selected except the one at index off (Monday 0 .. Sunday 6; -1 for none). */
    private static List<Weekday> days(int off) {
        String[] symbols = {"M", "T", "W", "T", "F", "S", "S"};
        List<Weekday> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(new Weekday(symbols[i], i != off));
        }
        return days;
    }
}
