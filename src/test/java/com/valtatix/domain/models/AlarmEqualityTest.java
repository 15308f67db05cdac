/*
 * Checks Alarm and Ringtone equality and Alarm hash codes. Two alarms built from the same
 * arguments, including separately built ExecutionTime objects, must be equal. Changing any single
 * field through a with* copy must make them unequal, and the null-time and longer-weekday cases
 * are checked from both sides. Ringtones are compared on type, playlist id and title, while the
 * track arguments are ignored.
 */
package com.valtatix.domain.models;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Alarm and Ringtone equality, which decides whether a list row changed. */
public class AlarmEqualityTest {

    @Test
    public void alarmsAreEqualOnlyWhenEveryFieldMatches() {
        // Two separate ExecutionTime objects, so equality has to compare their content, not their
        // identity.
        Alarm alarm = alarm(new ExecutionTime(2030, 2, 5, 7, 30));
        Alarm copy = alarm(new ExecutionTime(2030, 2, 5, 7, 30));
        assertEquals(alarm, copy);
        assertEquals(alarm.hashCode(), copy.hashCode());
        // Null execution times on both sides still count as equal.
        assertEquals(alarm.withExecutionTime(null), copy.withExecutionTime(null));

        // Only the first argument differs ("b" rather than "a").
        assertNotEquals(alarm, new Alarm("b", 7, 30, true, days(false), alarm.ringtone(), true, alarm.executionTime()));
        assertNotEquals(alarm, alarm.withHourMinute(8, 30));
        assertNotEquals(alarm, alarm.withHourMinute(7, 31));
        assertNotEquals(alarm, alarm.withRepeatEnabled(false));
        // days(true) also selects Wednesday, so the two lists differ in just one flag.
        assertNotEquals(alarm, alarm.withRepeatWeekdays(days(true)));
        assertNotEquals(alarm, alarm.withRingtone(new Ringtone(Ringtone.Type.DEEZER_FLOW)));
        assertNotEquals(alarm, alarm.withFadeIn(false));
        assertNotEquals(alarm, alarm.withExecutionTime(new ExecutionTime(2030, 2, 6, 7, 30)));
        // A null against a non-null execution time, checked in both directions.
        assertNotEquals(alarm, alarm.withExecutionTime(null));
        assertNotEquals(alarm.withExecutionTime(null), alarm);
        // Eight weekdays whose first seven match the alarm's: only the extra entry may separate
        // the two lists.
        List<Weekday> moreDays = days(false);
        moreDays.add(new Weekday("M", true));
        assertNotEquals(alarm, alarm.withRepeatWeekdays(moreDays));
        assertNotEquals(alarm.withRepeatWeekdays(moreDays), alarm);
    }

    @Test
    public void ringtonesCompareTypeAndPlaylistButNotTrack() {
        // A flow ringtone built from its type alone still equals one given playlist 10 and track
        // 101.
        assertEquals(new Ringtone(Ringtone.Type.DEEZER_FLOW),
                new Ringtone(Ringtone.Type.DEEZER_FLOW, 10, "Morning", 101, "First"));
        // The track values 101 and "First" do not break equality with the two-argument playlist
        // ringtone.
        assertEquals(new Ringtone(10, "Morning"),
                new Ringtone(Ringtone.Type.DEEZER_PLAYLIST, 10, "Morning", 101, "First"));
        assertNotEquals(new Ringtone(10, "Morning"), new Ringtone(20, "Morning"));
        assertNotEquals(new Ringtone(10, "Morning"), new Ringtone(10, "Evening"));
        assertNotEquals(new Ringtone(10, "Morning"), new Ringtone(Ringtone.Type.DEEZER_FLOW));
        // The same playlist id and title, but type DEEZER_PLAYLIST_TRACK: the type alone makes
        // them unequal.
        assertNotEquals(new Ringtone(10, "Morning"),
                new Ringtone(Ringtone.Type.DEEZER_PLAYLIST_TRACK, 10, "Morning", -1, ""));
    }

    /**
     * The base alarm: 07:30 with repeat and fade-in on (so withRepeatEnabled(false) and
     * withFadeIn(false) change it), Wednesday off and playlist 10. Only executionTime varies.
     */
    private static Alarm alarm(ExecutionTime executionTime) {
        return new Alarm("a", 7, 30, true, days(false), new Ringtone(10, "Morning"), true, executionTime);
    }

    /** Monday to Sunday, all selected but Wednesday unless all is set. */
    private static List<Weekday> days(boolean all) {
        String[] symbols = {"M", "T", "W", "T", "F", "S", "S"};
        List<Weekday> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Index 2 is Wednesday, the only day that all = false leaves unselected.
            days.add(new Weekday(symbols[i], all || i != 2));
        }
        return days;
    }
}
