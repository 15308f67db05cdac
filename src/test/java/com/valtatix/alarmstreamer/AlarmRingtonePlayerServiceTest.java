/*
 * Robolectric tests of AlarmRingtonePlayerService with a saved session. The first fires an alarm
 * and checks the foreground notification, the full-screen intent, the wake and Wi-Fi locks, and
 * that the flow plays. The second fires a second alarm at the service while it is ringing and
 * checks that it takes over from the first. Alarms are added and fired through the Ringing
 * helpers, and DeezerApi.awaitMain waits until the player has a track before its title and state
 * are read.
 */
package com.valtatix.alarmstreamer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.deezer.sdk.player.event.PlayerState;
import com.valtatix.alarmstreamer.AlarmRingtonePlayerService.AbstractDeezerPlayer;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.ui.ReportingAlarmRingtonePlayerActivity;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.Ringtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.valtatix.alarmstreamer.Ringing.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingtonePlayerServiceTest {

    @Rule
    public DeezerApi api = new DeezerApi();

    @Test
    public void firedAlarmRingsTheUsersFlowInTheForeground() {
        // Forces the 24-hour clock, so the notification text below follows the fixed EEE HH:mm
        // pattern.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        DeezerApi.saveSession(app());
        Calendar at = Ringing.inMinutes(60);
        Alarm alarm = Ringing.add(at);
        // Adding the alarm posts its upcoming notice, tagged with the alarm id and numbered 1;
        // ringing must remove it.
        assertNotNull(Ringing.notifications().getNotification(alarm.id(), 1));

        // fire yields the intent the alarm would deliver, and that intent must start this service.
        Intent start = Ringing.fire(alarm.id());
        assertEquals(AlarmRingtonePlayerService.class.getName(), start.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with start id 1 on that intent.
        AlarmRingtonePlayerService service = Robolectric.buildService(AlarmRingtonePlayerService.class, start)
                .create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The text is the ring time as a short weekday and 24-hour time, formatted in the US
        // locale.
        assertEquals(new SimpleDateFormat("EEE HH:mm", Locale.US).format(at.getTime()),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Dismiss", notification.actions[0].title.toString());
        assertEquals("Snooze", notification.actions[1].title.toString());
        // The full-screen intent opens the reporting ringing screen.
        assertEquals(ReportingAlarmRingtonePlayerActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertNull(Ringing.notifications().getNotification(alarm.id(), 1));
        // While ringing, the latest wake lock is held and exactly one Wi-Fi lock is active.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());

        AbstractDeezerPlayer player = (AbstractDeezerPlayer) service.getPlayer();
        DeezerApi.awaitMain(() -> player.getCurrentTrack() != null);
        assertEquals("Flow one", player.getCurrentTrack().getTitle());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
    }

    @Test
    public void secondAlarmTakesOverTheRingingOne() {
        DeezerApi.saveSession(app());
        Calendar firstAt = Ringing.inMinutes(60);
        Alarm first = Ringing.add(firstAt);
        AlarmsApplication.updateAlarmRepeatState(app(), first, true, first.repeatWeekdays());
        Alarm second = Ringing.add(Ringing.inMinutes(90));
        // The second alarm gets a different ringtone, so the track title checked at the end shows
        // which alarm is playing.
        AlarmsApplication.updateAlarmRingtone(app(), second, new Ringtone(10, "Morning"));
        ServiceController<AlarmRingtonePlayerService> controller = Ringing.ring(first.id());
        AbstractDeezerPlayer interrupted = (AbstractDeezerPlayer) controller.get().getPlayer();

        // The second alarm's intent goes to the same running service, with start id 2.
        controller.withIntent(Ringing.fire(second.id())).startCommand(0, 2);

        // The interrupted alarm repeats every day: it moves on to tomorrow.
        firstAt.add(Calendar.DATE, 1);
        // Scheduled times are whole minutes, so seconds and milliseconds are dropped before
        // comparing.
        firstAt.set(Calendar.SECOND, 0);
        firstAt.set(Calendar.MILLISECOND, 0);
        assertEquals(firstAt.getTimeInMillis(), Ringing.scheduledRing(first.id()));
        assertEquals(second.id(), controller.get().getCurrentAlarm().id());
        AbstractDeezerPlayer player = (AbstractDeezerPlayer) controller.get().getPlayer();
        // The second alarm gets a new player, and the interrupted one reports a null state.
        assertNotSame(interrupted, player);
        assertNull(interrupted.getPlayerState());
        DeezerApi.awaitMain(() -> player.getCurrentTrack() != null);
        assertEquals("First", player.getCurrentTrack().getTitle());
    }
}
