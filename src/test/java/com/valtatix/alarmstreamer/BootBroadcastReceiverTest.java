/*
 * Robolectric tests for BootBroadcastReceiver. stored writes alarms straight to AlarmRepository
 * and schedules nothing, so anything later found in AlarmManager or the notification manager comes
 * from the receiver. A locked-boot broadcast must schedule each alarm that has an execution time,
 * at its minute, and must skip an alarm without one. Other actions passed straight to onReceive
 * must schedule nothing and post nothing.
 */
package com.valtatix.alarmstreamer;

import android.content.Intent;
import android.os.Looper;

import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import static com.valtatix.alarmstreamer.Ringing.app;
import static com.valtatix.alarmstreamer.Ringing.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a reboot AlarmManager holds nothing: the stored alarms are set up again. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Test
    public void lockedBootReschedulesEveryAlarmWithATime() {
        Calendar soon = Ringing.inMinutes(60);
        Calendar later = Ringing.inMinutes(300);
        String soonId = stored(soon);
        String laterId = stored(later);
        String offId = stored(null);

        // An implicit broadcast, so it reaches the receiver through its registration for this
        // action.
        app().sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(soon.getTimeInMillis(), Ringing.scheduledRing(soonId));
        assertEquals(later.getTimeInMillis(), Ringing.scheduledRing(laterId));
        // A scheduled time of -1 means nothing is scheduled, which is expected for the alarm that
        // has no time.
        assertEquals(-1, Ringing.scheduledRing(offId));
        assertNotNull(notifications().getNotification(soonId, 1));
        // The later alarm's notice is scheduled 2 h ahead: one AlarmManager alarm more.
        assertEquals(3, Ringing.alarmManager().getScheduledAlarms().size());
    }

    @Test
    public void otherActionsAreIgnored() {
        stored(Ringing.inMinutes(60));

        // Called directly, with no intent filter involved, so these cases test the receiver's own
        // action check.
        new BootBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        new BootBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertTrue(Ringing.alarmManager().getScheduledAlarms().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    /** Stores a one-shot alarm at at's minute (at null: off) without scheduling it; answers its id. */
    private static String stored(Calendar at) {
        ExecutionTime time = null;
        // An alarm that is off still needs an hour and a minute, and 7:00 is used for it.
        int hour = 7;
        int minute = 0;
        if (at != null) {
            hour = at.get(Calendar.HOUR_OF_DAY);
            minute = at.get(Calendar.MINUTE);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            time = new ExecutionTime(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH),
                    hour, minute);
        }
        // Stored with a flow ringtone and an empty weekday list.
        return AlarmRepository.insert(hour, minute, false, new ArrayList<>(), new Ringtone(Ringtone.Type.DEEZER_FLOW), false, time);
    }
}
