/*
 * Drives the ringing screen against a real AlarmRingtonePlayerService. Each test rings an alarm,
 * either through the AlarmManager path in Ringing or by starting the service directly. open() then
 * locks the keyguard, registers the service's binder for bindService and builds the activity, so
 * the screen talks to the service instance the test holds. The DeezerApi rule supplies the JSON
 * the player reads; tests that expect playback save a session first, while the error test rings
 * without one. Assertions read player state, view text, toasts and Crashlytics log lines.
 */
package com.valtatix.alarmstreamer.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.deezer.sdk.player.event.PlayerState;
import com.valtatix.alarmstreamer.AlarmRingtonePlayerService;
import com.valtatix.alarmstreamer.DeezerApi;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.Ringing;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.application.SessionApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static com.valtatix.alarmstreamer.Ringing.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingtonePlayerActivityTest {

    /**
     * This is the exact message reported() matches on the throwable, so any change in its wording
     * fails the last test.
     */
    private static final String LATENCY = "Activity Deezer player display track latency is more than 60s";

    @Rule
    public DeezerApi api = new DeezerApi();

    @Test
    public void ringingScreenShowsTheTrackWithControlsAndClosesOnDismiss() {
        // A saved session lets the service play the Flow instead of showing the session error.
        DeezerApi.saveSession(app());
        Alarm alarm = Ringing.add(Ringing.inMinutes(60));
        // ring fires this alarm's AlarmManager entry and starts the service with the intent
        // AlarmReceiver asked for.
        AlarmRingtonePlayerService service = Ringing.ring(alarm.id()).get();
        Activity screen = open(service, ReportingAlarmRingtonePlayerActivity.class);

        // The screen must be flagged to show when locked, since open() locks the keyguard.
        assertTrue(shadowOf(screen).getShowWhenLocked());
        // Track info arrives from another thread, so the main looper is pumped until the first
        // Flow track (id 301) appears. Its artist then reads "Artist 301", as DeezerApi builds it
        // from the id.
        DeezerApi.awaitMain(() -> "Flow one".equals(text(screen, R.id.player_track_title)));
        assertEquals("Artist 301", text(screen, R.id.player_track_artist));
        assertEquals(View.GONE, screen.findViewById(R.id.error_banner).getVisibility());
        // Play/pause acts on the service's own player, and the button label then offers Play.
        screen.findViewById(R.id.player_play_pause).performClick();
        assertEquals(PlayerState.PAUSED, ((AlarmRingtonePlayerService.AbstractDeezerPlayer) service.getPlayer()).getPlayerState());
        assertEquals("Play", text(screen, R.id.player_play_pause));

        // Back must not close a ringing alarm; only dismiss or snooze may close it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Dismissing this one-shot alarm clears its execution time, and the toast reports it as
        // off.
        assertNull(AlarmRepository.getById(alarm.id()).executionTime());
        assertEquals("Alarm off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorBannerShowsTheFallbackReasonAndSnoozeCloses() {
        // No session is saved here, so the screen shows the session error banner and hides the
        // player.
        Alarm alarm = Ringing.add(Ringing.inMinutes(60));
        Activity screen = open(Ringing.ring(alarm.id()).get(), AlarmRingtonePlayerActivity.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_banner).getVisibility());
        assertEquals(app().getString(R.string.alarm_ringtone_player_session_error), text(screen, R.id.error_message));
        assertEquals(View.GONE, screen.findViewById(R.id.player).getVisibility());

        // Snooze closes the screen, and the toast names the new ring time; only the prefix is
        // checked because the time depends on the clock.
        screen.findViewById(R.id.snooze).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Snoozing until "));
    }

    @Test
    public void closesOnAnUpdateOfItsAlarmAndOnLogout() {
        Alarm alarm = Ringing.add(Ringing.inMinutes(60));
        Alarm other = Ringing.add(Ringing.inMinutes(90));
        AlarmRingtonePlayerService service = Ringing.ring(alarm.id()).get();
        Activity screen = open(service, AlarmRingtonePlayerActivity.class);

        // An update to another alarm must leave the screen open; only an update of the ringing
        // alarm closes it.
        AlarmsApplication.updateAlarmFadeIn(app(), other, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        AlarmsApplication.updateAlarmFadeIn(app(), alarm, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // A second screen bound to the same service shows that logout also closes the ringing
        // screen.
        Activity another = open(service, AlarmRingtonePlayerActivity.class);
        SessionApplication.logout(app(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(another.isFinishing());
    }

    @Test
    public void onlyTheReportingScreenReportsAFirstTrackLaterThanSixtySeconds() {
        // A session is needed so the first track actually loads and its delay can be reported.
        DeezerApi.saveSession(app());
        // The alarm was due two minutes ago.
        Calendar due = Ringing.inMinutes(-2);
        // The alarm is inserted with an execution time at least two minutes in the past, so by the
        // time the first track shows, more than sixty seconds have passed since it was due.
        String id = AlarmRepository.insert(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), false,
                new ArrayList<>(), new Ringtone(Ringtone.Type.DEEZER_FLOW), false,
                new ExecutionTime(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH),
                        due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)));
        // The service is started directly with the alarm id, with no AlarmManager entry involved.
        AlarmRingtonePlayerService service = Robolectric.buildService(AlarmRingtonePlayerService.class,
                new Intent(app(), AlarmRingtonePlayerService.class).putExtra(AlarmRingtonePlayerService.EXTRA_ALARM_ID, id))
                .create().startCommand(0, 1).get();

        // The plain screen must show the same track without logging the latency exception. The
        // reporting screen, opened afterwards on the same service, must log it.
        Activity plain = open(service, AlarmRingtonePlayerActivity.class);
        DeezerApi.awaitMain(() -> "Flow one".equals(text(plain, R.id.player_track_title)));
        assertFalse(reported());

        Activity reporting = open(service, ReportingAlarmRingtonePlayerActivity.class);
        DeezerApi.awaitMain(() -> "Flow one".equals(text(reporting, R.id.player_track_title)));
        assertTrue(reported());
    }

    /** Opens the screen over the lock screen, bound to the ringing service. */
    private static Activity open(AlarmRingtonePlayerService service, Class<? extends Activity> screen) {
        // The screen is opened over a locked keyguard, the same way a ringing alarm appears.
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // This makes bindService hand back this service's binder, so the activity works with the
        // same instance the test asserts on.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AlarmRingtonePlayerService.class), service.onBind(null));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean reported() {
        // Matching is on the throwable's message, not the log text, and log items without a
        // throwable are ignored.
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.throwable != null && LATENCY.equals(log.throwable.getMessage()));
    }
}
