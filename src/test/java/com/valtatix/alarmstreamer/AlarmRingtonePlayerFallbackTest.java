/*
 * Robolectric tests for when the ringing service stops using Deezer and plays the phone's own
 * sound. The cases are no saved session, a JSON error reply to the user/1/flow request, and no
 * sound sixty seconds after a track is set. Each test rings an alarm set an hour ahead through
 * ring. assertFallback then checks that the player is a DefaultAlarmRingtonePlayer, that the
 * recorded reason has the expected string resource as its message, and that the same text was
 * logged under the FirebaseCrashlytics tag as a Reason key.
 */
package com.valtatix.alarmstreamer;

import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;

import com.valtatix.alarmstreamer.AlarmRingtonePlayerService.AbstractDeezerPlayer;
import com.valtatix.alarmstreamer.AlarmRingtonePlayerService.DefaultAlarmRingtonePlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.valtatix.alarmstreamer.Ringing.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's fallback to the phone's own alarm sound. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingtonePlayerFallbackTest {

    @Rule
    public DeezerApi api = new DeezerApi();

    @Test
    public void withoutSessionTheDefaultRingtonePlays() {
        // No alarm sound on this phone: the ringtone sound is next in line.
        DataSource ringtoneSound = DataSource.toDataSource(app(), Settings.System.DEFAULT_RINGTONE_URI);
        // The media info lets the shadow player prepare and start that URI, and the create
        // listener collects every MediaPlayer the service builds.
        ShadowMediaPlayer.addMediaInfo(ringtoneSound, new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        AlarmRingtonePlayerService service = ring();

        assertFallback(service, R.string.alarm_ringtone_player_session_error);
        // Exactly one of the created players must be started, and it must play the ringtone URI in
        // a loop.
        List<MediaPlayer> playing = players.stream()
                .filter(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
                .collect(Collectors.toList());
        assertEquals(1, playing.size());
        assertEquals(ringtoneSound, shadowOf(playing.get(0)).getDataSource());
        assertTrue(playing.get(0).isLooping());
    }

    @Test
    public void requestErrorSwitchesToTheDefaultRingtone() throws Exception {
        DeezerApi.saveSession(app());
        // The flow request is answered with an error body instead of tracks.
        api.write("user/1/flow", "{\"error\": {\"message\": \"Quota exceeded\"}}");
        // The error may come while the service starts, so the repost is checked in the test below.
        AlarmRingtonePlayerService service = ring();

        // Waits until the player has switched, since the error reply may arrive after ring
        // returns.
        DeezerApi.awaitMain(() -> service.getPlayer() instanceof DefaultAlarmRingtonePlayer);
        assertFallback(service, R.string.alarm_ringtone_player_request_error);
        // The reason wraps the API error, whose message is the one in the JSON body.
        assertEquals("Quota exceeded", service.getDefaultAlarmRingtonePlayerReason().getCause().getMessage());
    }

    @Test
    public void noMusicAfterSixtySecondsSwitchesToTheDefaultRingtone() {
        DeezerApi.saveSession(app());
        AlarmRingtonePlayerService service = ring();
        // The clock is advanced only once a track is set. At 59 seconds the Deezer player is still
        // in use, and one more second makes 60 and triggers the switch.
        DeezerApi.awaitMain(() -> ((AbstractDeezerPlayer) service.getPlayer()).getCurrentTrack() != null);
        Notification first = shadowOf(service).getLastForegroundNotification();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(service.getPlayer() instanceof AbstractDeezerPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFallback(service, R.string.alarm_ringtone_player_no_sound);
        // The fallback posts a new foreground notification rather than keeping the first one.
        assertNotSame(first, shadowOf(service).getLastForegroundNotification());
    }

    private static AlarmRingtonePlayerService ring() {
        // Adds an alarm an hour ahead and rings it at once, returning the running service.
        return Ringing.ring(Ringing.add(Ringing.inMinutes(60)).id()).get();
    }

    private static void assertFallback(AlarmRingtonePlayerService service, int reason) {
        String message = app().getString(reason);
        assertTrue(service.getPlayer() instanceof DefaultAlarmRingtonePlayer);
        assertEquals(message, service.getDefaultAlarmRingtonePlayerReason().getMessage());
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.msg.equals("Key Reason: " + message)));
    }
}
