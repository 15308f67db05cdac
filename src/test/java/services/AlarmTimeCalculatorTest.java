/*
 * Checks how AlarmTimeCalculator picks the next ring time, with expectations built from
 * java.util.Calendar relative to the real current time, so no fixed clock is needed. One-shot
 * alarms go to the next occurrence of their hour and minute. Repeating alarms go to the first
 * selected weekday strictly after their current execution time, or after now when that time is
 * missing or already past. A repeat with no day selected gives null. The helpers build Calendars
 * offset by days from now, pin them to 08:00, and turn them into ExecutionTime values and
 * Monday-first weekday lists.
 */
package services;

import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Plain JVM: the calculator uses no Android. */
public class AlarmTimeCalculatorTest {

    private final AlarmTimeCalculator mCalculator = new AlarmTimeCalculator();

    @Test
    public void oneShotRingsAtTheNextTimeAfterNow() {
        // One hour from now: if that crosses midnight, the Calendar's date rolls over, so the
        // expected date is right either way.
        Calendar inAnHour = inDays(0);
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(time(inAnHour), mCalculator.calculateExecutionTime(hour(inAnHour), minute(inAnHour)));

        // A minute ago has passed today: tomorrow, whatever the weekdays say.
        Calendar aMinuteAgo = inDays(0);
        aMinuteAgo.add(Calendar.MINUTE, -1);
        // plusDays works on a clone, so aMinuteAgo keeps today's date for the hour and minute
        // passed in below.
        ExecutionTime expected = time(plusDays(aMinuteAgo, 1));
        assertEquals(expected, mCalculator.calculateExecutionTime(hour(aMinuteAgo), minute(aMinuteAgo)));
        assertEquals(expected, mCalculator.calculateExecutionTime(hour(aMinuteAgo), minute(aMinuteAgo), false, days()));
    }

    @Test
    public void repeatRingsOnTheNextSelectedWeekdayStrictlyAfterItsTime() {
        // Tomorrow at 08:00 is the alarm's current time, and threeDaysOn is three days after it.
        Calendar tomorrow = at8(inDays(1));
        Calendar threeDaysOn = plusDays(tomorrow, 3);

        // With both weekdays selected, the answer is threeDaysOn, not tomorrow itself, because the
        // next time must come strictly after the current one.
        assertEquals(time(threeDaysOn), mCalculator.calculateNextExecutionTime(
                alarm(tomorrow, days(tomorrow, threeDaysOn))));
        // With only tomorrow's weekday selected, the next ring falls on the same weekday a week
        // later, at +7 days.
        assertEquals(time(plusDays(tomorrow, 7)), mCalculator.calculateNextExecutionTime(
                alarm(tomorrow, days(tomorrow))));
        // Without a current time, the next selected weekday after now.
        Calendar inTwoDays = at8(inDays(2));
        assertEquals(time(inTwoDays), mCalculator.calculateExecutionTime(8, 0, true, days(inTwoDays)));
        // A current time ten days past (phone off): the next selected weekday after now all the same.
        assertEquals(time(inTwoDays), mCalculator.calculateNextExecutionTime(alarm(at8(inDays(-10)), days(inTwoDays))));
    }

    @Test
    public void repeatWithNoDaySelectedHasNoTime() {
        // days() with no arguments selects nothing, and both entry points then give null.
        assertNull(mCalculator.calculateExecutionTime(8, 0, true, days()));
        assertNull(mCalculator.calculateNextExecutionTime(alarm(at8(inDays(1)), days())));
    }

    private static Alarm alarm(Calendar current, List<Weekday> days) {
        // An 08:00 repeating alarm whose current execution time is current; the calculator works
        // from that time and from days.
        return new Alarm("a", 8, 0, true, days, new Ringtone(Ringtone.Type.DEEZER_FLOW), false, time(current));
    }

    /** Monday to Sunday, selected on the weekdays of the given days. */
    private static List<Weekday> days(Calendar... selected) {
        List<Weekday> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            boolean on = false;
            for (Calendar day : selected) {
                // Converts Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first
                // index: Monday 2 gives 7 % 7 = 0, Sunday 1 gives 6, and Saturday 7 gives 12 % 7 =
                // 5.
                on |= (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 == i;
            }
            days.add(new Weekday("MTWTFSS".substring(i, i + 1), on));
        }
        return days;
    }

    private static Calendar inDays(int days) {
        // Keeps the current time of day; at8 then replaces the hour and minute.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    private static Calendar plusDays(Calendar from, int days) {
        // Clones first, so the caller's Calendar is left unchanged.
        Calendar day = (Calendar) from.clone();
        day.add(Calendar.DATE, days);
        return day;
    }

    /**
     * Changes and returns the same Calendar, leaving seconds and milliseconds as they were; time()
     * drops them anyway.
     */
    private static Calendar at8(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    private static int hour(Calendar at) {
        return at.get(Calendar.HOUR_OF_DAY);
    }

    private static int minute(Calendar at) {
        return at.get(Calendar.MINUTE);
    }

    private static ExecutionTime time(Calendar at) {
        // Calendar.MONTH counts from 0, and it is passed through unchanged, so ExecutionTime gets
        // January as 0.
        return new ExecutionTime(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH),
                hour(at), minute(at));
    }
}
