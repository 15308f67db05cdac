/*
 * Robolectric tests that ring an alarm through the Ringing helpers and then trigger dismiss or
 * snooze, either from the actions of the service's foreground notification or by broadcasting
 * straight to the receivers. They then check the stored execution time, the time scheduled in
 * AlarmManager, that the service stopped itself, and the toast. press finds a notification action
 * by its title and sends its PendingIntent; broadcast sends an explicit intent carrying an action
 * and the ALARM_ID extra. Both idle the main looper, so the handling finishes before the asserts
 * run.
 */
package com.valtatix.alarmstreamer;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmNotificationActionReceiver;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Weekday;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.valtatix.alarmstreamer.Ringing.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dismiss and snooze from the ringing alarm's notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActionsTest {

    @Rule
    public DeezerApi api = new DeezerApi();

    @Test
    public void dismissMovesARepeatingAlarmToItsNextSelectedWeekday() throws Exception {
        Calendar at = minute(Ringing.inMinutes(60));
        Alarm alarm = Ringing.add(at);
        // Repeats on the weekday it rings on only.
        List<Weekday> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Weekdays are listed Monday first, while Calendar.DAY_OF_WEEK counts Sunday as 1, so
            // (day + 5) % 7 gives the Monday-first index: Sunday 1 gives 6, Monday 2 gives 0,
            // Saturday 7 gives 5.
            days.add(new Weekday("MTWTFSS".substring(i, i + 1), i == (at.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        }
        AlarmsApplication.updateAlarmRepeatState(app(), alarm, true, days);
        ServiceController<AlarmRingtonePlayerService> ringing = Ringing.ring(alarm.id());

        press(ringing, "Dismiss");

        // With only that weekday selected, the next ring after dismissing is the same minute one
        // week later.
        at.add(Calendar.DATE, 7);
        assertEquals(at.getTimeInMillis(), Ringing.scheduledRing(alarm.id()));
        assertEquals(executionTime(at), AlarmRepository.getById(alarm.id()).executionTime());
        assertTrue(shadowOf(ringing.get()).isStoppedBySelf());
        assertEquals("Alarm off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snoozeRingsAgainInFiveMinutes() throws Exception {
        Alarm alarm = Ringing.add(Ringing.inMinutes(60));
        ServiceController<AlarmRingtonePlayerService> ringing = Ringing.ring(alarm.id());
        // Taken before the press and cut to the minute; accepting this minute or the next one
        // allows for the clock crossing a minute boundary in between.
        long earliest = minute(Ringing.inMinutes(5)).getTimeInMillis();

        press(ringing, "Snooze");

        long trigger = Ringing.scheduledRing(alarm.id());
        assertTrue(trigger == earliest || trigger == earliest + 60_000);
        Calendar snoozed = Calendar.getInstance();
        snoozed.setTimeInMillis(trigger);
        assertEquals(executionTime(snoozed), AlarmRepository.getById(alarm.id()).executionTime());
        // The notification tagged with the alarm id and numbered 1 is the upcoming-alarm notice,
        // which ringing removes; it is back after the snooze.
        assertNotNull(Ringing.notifications().getNotification(alarm.id(), 1));
        assertTrue(shadowOf(ringing.get()).isStoppedBySelf());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Snoozing until "));
    }

    @Test
    public void actionsNamingAnotherAlarmAreIgnored() {
        Alarm alarm = Ringing.add(Ringing.inMinutes(60));
        Alarm other = Ringing.add(Ringing.inMinutes(90));

        // The action suffix must match the alarm id in the extra. Here the suffix names the other
        // alarm, or is missing, while the extra names alarm, so neither alarm may change.
        broadcast(AlarmNotificationActionReceiver.class, AlarmNotificationActionReceiver.ACTION_SNOOZE + "-" + other.id(), alarm);
        broadcast(AlarmNotificationActionReceiver.class, AlarmNotificationActionReceiver.ACTION_DISMISS_CURRENT, alarm);
        broadcast(UpcomingAlarmNotificationActionReceiver.class,
                UpcomingAlarmNotificationActionReceiver.ACTION_DISMISS_UPCOMING + "-" + other.id(), alarm);
        assertEquals(alarm.executionTime(), AlarmRepository.getById(alarm.id()).executionTime());
        assertEquals(other.executionTime(), AlarmRepository.getById(other.id()).executionTime());
        assertNotNull(Ringing.notifications().getNotification(alarm.id(), 1));

        // Only the action whose suffix matches the extra takes effect, and dismissing clears the
        // stored execution time.
        broadcast(AlarmNotificationActionReceiver.class, AlarmNotificationActionReceiver.ACTION_DISMISS_CURRENT + "-" + alarm.id(), alarm);
        assertNull(AlarmRepository.getById(alarm.id()).executionTime());
    }

    private static void press(ServiceController<AlarmRingtonePlayerService> ringing, String title) throws Exception {
        for (Notification.Action action : shadowOf(ringing.get()).getLastForegroundNotification().actions) {
            if (action.title.toString().equals(title)) {
                // Sending the PendingIntent only queues the work; the idle below runs it.
                action.actionIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No action " + title);
    }

    private static void broadcast(Class<?> receiver, String action, Alarm alarm) {
        // An explicit intent to the given receiver class, with the alarm id under the ALARM_ID
        // extra key.
        app().sendBroadcast(new Intent(app(), receiver).setAction(action).putExtra("ALARM_ID", alarm.id()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar minute(Calendar at) {
        // Changes and returns the same Calendar, dropping seconds and milliseconds to match
        // ExecutionTime, which stops at minutes.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static ExecutionTime executionTime(Calendar at) {
        // The month is passed as Calendar's zero-based value.
        return new ExecutionTime(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }
}
