/*
 * Calls ExecutionTimeChangeNotifier with before and after versions of one alarm and counts the
 * toasts. A fade-in change shows no toast whether the alarm is on or off. A moved time, switching
 * off and switching on each show one toast, and the time follows the 24-hour setting.
 */
package com.valtatix.alarmstreamer.ui.alarm_change;

import android.app.Application;

import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The toast after an edit: the new ring time when it moved, "Alarm off" when switched off, else none. */
@RunWith(RobolectricTestRunner.class)
public class ExecutionTimeChangeNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Alarm on = new Alarm("a", 7, 30, false, new ArrayList<>(), new Ringtone(Ringtone.Type.DEEZER_FLOW),
            false, new ExecutionTime(2030, 2, 5, 7, 30));
    /**
     * The same alarm with no execution time, which the notifier treats as switched off.
     */
    private final Alarm off = on.withExecutionTime(null);

    @Test
    public void toastsOnlyWhenTheRingTimeOrOnStateChanged() {
        ShadowSettings.set24HourTimeFormat(true);
        // Fade-in leaves the ring time and the on state alone, so neither of these calls toasts.
        ExecutionTimeChangeNotifier.call(app, on, on.withFadeIn(true));
        ExecutionTimeChangeNotifier.call(app, off, off.withFadeIn(true));
        assertEquals(0, ShadowToast.shownToastCount());

        // Both the hour and the execution time move. The toast shows month 2 as Mar, so months
        // count from zero as they do in Calendar.
        ExecutionTimeChangeNotifier.call(app, on, on.withHourMinute(19, 5).withExecutionTime(new ExecutionTime(2030, 2, 6, 19, 5)));
        assertEquals("Alarm set for 19:05, Mar 06", ShadowToast.getTextOfLatestToast());
        ExecutionTimeChangeNotifier.call(app, on, off);
        assertEquals("Alarm off", ShadowToast.getTextOfLatestToast());
        // With the 12-hour format, the same 7:30 prints as 7:30 AM.
        ShadowSettings.set24HourTimeFormat(false);
        ExecutionTimeChangeNotifier.call(app, off, on);
        assertEquals("Alarm set for 7:30 AM, Mar 05", ShadowToast.getTextOfLatestToast());
        // Three toasts in all: the two quiet calls added none.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
