package com.valtatix.alarmstreamer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.Alarm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: alarms added through the app and rung the way AlarmManager rings them. */
public class Ringing {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowAlarmManager alarmManager() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /** Now plus the given minutes. */
    public static Calendar inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return at;
    }

    /** Adds a one-shot Flow alarm at at's hour and minute, as the + button does. */
    public static Alarm add(Calendar at) {
        return AlarmRepository.getById(AlarmsApplication.add(app(),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    /** The trigger time AlarmManager holds for the alarm's ring (AlarmReceiver), or -1. */
    public static long scheduledRing(String alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager().getScheduledAlarms()) {
            if (firesAlarmReceiver(scheduled, alarmId)) {
                return scheduled.triggerAtTime;
            }
        }
        return -1;
    }

    /** Fires what AlarmManager holds for the alarm; answers the service start AlarmReceiver asked for. */
    public static Intent fire(String alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager().getScheduledAlarms()) {
            if (firesAlarmReceiver(scheduled, alarmId)) {
                alarmManager().fireAlarm(scheduled);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(app()).getNextStartedService();
            }
        }
        throw new AssertionError("No alarm scheduled for " + alarmId);
    }

    /** Fires the alarm and runs the service it starts. */
    public static ServiceController<AlarmRingtonePlayerService> ring(String alarmId) {
        return Robolectric.buildService(AlarmRingtonePlayerService.class, fire(alarmId))
                .create().startCommand(0, 1);
    }

    private static boolean firesAlarmReceiver(ShadowAlarmManager.ScheduledAlarm scheduled, String alarmId) {
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        return intent.getComponent() != null
                && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())
                && alarmId.equals(intent.getStringExtra(AlarmReceiver.EXTRA_ALARM_ID));
    }
}
