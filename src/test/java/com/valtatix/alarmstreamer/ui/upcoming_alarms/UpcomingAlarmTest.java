/*
 * Robolectric tests for upcoming-alarm notices, using the Ringing helpers to add alarms and reach
 * the alarm and notification shadows. A notice is scheduled as a plain alarm two hours before the
 * ring, and firing it posts a notification under the alarm id with id 1, plus a group summary with
 * id 2. The Dismiss action skips the current occurrence, and the summary is removed once no notice
 * is left. A receiver broadcast for an alarm with no execution time posts nothing and logs an
 * error. UpcomingAlarmPolicy decides whether an alarm falls inside the window.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.valtatix.alarmstreamer.DeezerApi;
import com.valtatix.alarmstreamer.Ringing;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;

import static com.valtatix.alarmstreamer.Ringing.app;
import static com.valtatix.alarmstreamer.Ringing.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpcomingAlarmTest {

    @Rule
    public DeezerApi api = new DeezerApi();

    @Test
    public void receiverPostsTheNoticeTwoHoursAhead() {
        // Three hours ahead, so only the scheduled notice exists and nothing is posted yet.
        Calendar at = Ringing.inMinutes(180);
        Alarm alarm = Ringing.add(at);
        ShadowAlarmManager.ScheduledAlarm notice = scheduledNotice(alarm.id());
        // For a ring at 15:00, the notice triggers at 13:00, on the whole minute.
        at.add(Calendar.HOUR_OF_DAY, -2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), notice.triggerAtTime);
        assertNull(notifications().getNotification(alarm.id(), 1));

        // fireAlarm sends the notice's PendingIntent; idling the main looper lets the receiver
        // run.
        Ringing.alarmManager().fireAlarm(notice);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = notifications().getNotification(alarm.id(), 1);
        assertEquals("Upcoming alarm", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dismiss", shown.actions[0].title.toString());
        // Notification id 2 is the group summary that sits beside the per-alarm notices.
        assertTrue((notifications().getNotification(2).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }

    @Test
    public void alarmWithoutTimeIsReported() {
        Alarm alarm = Ringing.add(Ringing.inMinutes(180));
        // Turning the alarm off clears its execution time, so the broadcast below finds an alarm
        // with no time.
        AlarmsApplication.updateAlarmOn(app(), alarm, false);

        app().sendBroadcast(new Intent(app(), UpcomingAlarmReceiver.class)
                .putExtra(UpcomingAlarmReceiver.EXTRA_ALARM_ID, alarm.id()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(notifications().getAllNotifications().isEmpty());
        // The missing time is reported under the FirebaseCrashlytics log tag with the message "No
        // execution time.".
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.throwable != null && "No execution time.".equals(log.throwable.getMessage())));
    }

    @Test
    public void dismissSkipsTheOccurrenceAndTheSummaryGoesWithTheLastNotice() throws Exception {
        Alarm oneShot = Ringing.add(Ringing.inMinutes(60));
        Calendar at = Ringing.inMinutes(90);
        Alarm daily = Ringing.add(at);
        // Repeat is turned on with the alarm's own weekdays, so the alarm rings daily.
        AlarmsApplication.updateAlarmRepeatState(app(), daily, true, daily.repeatWeekdays());

        dismiss(oneShot);
        assertNull(AlarmRepository.getById(oneShot.id()).executionTime());
        assertNull(notifications().getNotification(oneShot.id(), 1));
        // The daily alarm's notice is still posted, so the summary stays.
        assertNotNull(notifications().getNotification(2));

        dismiss(daily);
        at.add(Calendar.DATE, 1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Dismissing the repeating alarm moves its ring forward one day, to the same minute.
        assertEquals(at.getTimeInMillis(), Ringing.scheduledRing(daily.id()));
        assertNull(notifications().getNotification(daily.id(), 1));
        // The last notice is gone, so the summary goes with it.
        assertNull(notifications().getNotification(2));
    }

    @Test
    public void upcomingMeansDueWithinTheNextTwoHours() {
        // The checks sit around both edges of the window: no time or due now is outside; 2 and 119
        // minutes ahead are inside; 121 minutes is outside.
        assertFalse(UpcomingAlarmPolicy.satisfies(alarmAt(null)));
        assertFalse(UpcomingAlarmPolicy.satisfies(alarmAt(Ringing.inMinutes(0))));
        assertTrue(UpcomingAlarmPolicy.satisfies(alarmAt(Ringing.inMinutes(2))));
        assertTrue(UpcomingAlarmPolicy.satisfies(alarmAt(Ringing.inMinutes(119))));
        assertFalse(UpcomingAlarmPolicy.satisfies(alarmAt(Ringing.inMinutes(121))));
    }

    private static void dismiss(Alarm alarm) throws Exception {
        // actions[0] is the Dismiss action; sending its intent and idling runs the handler.
        notifications().getNotification(alarm.id(), 1).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowAlarmManager.ScheduledAlarm scheduledNotice(String alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : Ringing.alarmManager().getScheduledAlarms()) {
            // Only notice alarms are matched: the target must be UpcomingAlarmReceiver and the
            // alarm id extra must match.
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(UpcomingAlarmReceiver.class.getName())
                    && alarmId.equals(intent.getStringExtra(UpcomingAlarmReceiver.EXTRA_ALARM_ID))) {
                return scheduled;
            }
        }
        throw new AssertionError("No notice scheduled for " + alarmId);
    }

    /** An alarm at at's minute (at null: without a time). */
    private static Alarm alarmAt(Calendar at) {
        ExecutionTime time = at == null ? null : new ExecutionTime(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
                at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // Hour, minute and weekdays are fixed; these tests vary only the execution time.
        return new Alarm("a", 0, 0, false, new ArrayList<>(), new Ringtone(Ringtone.Type.DEEZER_FLOW), false, time);
    }
}
