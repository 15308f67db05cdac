/*
 * Tests the alarm volume fade-in under Robolectric, moving time only by idling the main looper.
 * One test rings a real alarm with fade-in on and reads the left volume of the first MediaPlayer
 * created at 0, 25 and 50 s. The other two start shaper instances on a recording emitter and check
 * the levels they emit, when they stop, and what cancel does. The emitter, volumes, last() and
 * assertStops() share state: each emitted level is appended to volumes, and the helpers read that
 * list. JUnit builds a fresh instance per test, so volumes starts empty in each one.
 */
package com.valtatix.alarmstreamer.volume_fade_in;

import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;

import com.valtatix.alarmstreamer.Ringing;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.domain.models.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fade-in of a ringing alarm, and the fade-in curves as a player uses them (50 s in
 * 250 ms steps), on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeFadeInShaperTest {

    private final List<Float> volumes = new ArrayList<>();
    private final VolumeFadeInShaper.SoundEmitter emitter = (left, right) -> {
        // A delta of 0 demands an exactly mono fade: both channels get the same level on every
        // step.
        assertEquals(left, right, 0f);
        volumes.add(left);
    };

    @Test
    public void ringingAlarmWithFadeInStartsSilentAndIsFullAfter50Seconds() {
        // Gives the shadow player media info for the default alarm URI (180000 ms long, no
        // preparation delay), so the ringing alarm can play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Ringing.app(),
                Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created, so the test can reach the alarm's player
        // after ring() without access to the ringing code.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Alarm alarm = Ringing.add(Ringing.inMinutes(60));
        AlarmsApplication.updateAlarmFadeIn(Ringing.app(), alarm, true);

        Ringing.ring(alarm.id());
        ShadowMediaPlayer sound = shadowOf(players.get(0));
        assertEquals(0f, sound.getLeftVolume(), 0f);
        advance(25000);
        // Strictly below 0.5 at the halfway point, where a linear curve would give exactly 0.5.
        assertTrue(sound.getLeftVolume() > 0f && sound.getLeftVolume() < 0.5f);
        advance(25000);
        assertEquals(1f, sound.getLeftVolume(), 0f);
    }

    @Test
    public void logarithmicStartsSilentRisesSlowlyAndIsFullAt50Seconds() {
        VolumeFadeInShaper shaper = new LogarithmicVolumeFadeInShaper();
        shaper.start(emitter, 50000, 250);
        // start emits its first level, 0, at once, before any time passes.
        assertEquals(0f, last(), 0f);

        advance(25000);
        // Halfway through, the expected level is 1 - ln 8 / ln 15 = 1 - 2.0794 / 2.7081, about
        // 0.2321.
        assertEquals(1 - Math.log(8) / Math.log(15), last(), 1e-4);
        // 25000 + 24750 = 49750 ms, one 250 ms step short of the end.
        advance(24750);
        assertTrue(last() < 1f && shaper.inProgress());
        advance(250);
        assertEquals(1f, last(), 0f);
        assertFalse(shaper.inProgress());
        // Each level is strictly higher than the one before it, so no step repeats a level.
        for (int i = 1; i < volumes.size(); i++) {
            assertTrue(volumes.get(i) > volumes.get(i - 1));
        }
        assertStops();
    }

    @Test
    public void linearRisesInProportionAndCancelStopsIt() {
        VolumeFadeInShaper shaper = new LinearVolumeFadeInShaper();
        shaper.start(emitter, 50000, 250);
        assertEquals(0f, last(), 0f);
        advance(12500);
        // 12500 of 50000 ms is a quarter of the fade, so the level is 0.25.
        assertEquals(0.25f, last(), 1e-6f);
        advance(37500);
        assertEquals(1f, last(), 0f);
        assertFalse(shaper.inProgress());
        assertStops();

        // volumes keeps the first fade's levels, which is harmless because assertStops compares
        // counts only.
        shaper = new LinearVolumeFadeInShaper();
        shaper.start(emitter, 50000, 250);
        advance(1000);
        shaper.cancel();
        assertStops();
        // cancel stops the levels but, as asserted, leaves inProgress() true.
        assertTrue(shaper.inProgress());
    }

    /**
     * Idles 60 s, longer than a whole 50 s fade, and fails if any level was emitted in that time.
     */
    private void assertStops() {
        int count = volumes.size();
        advance(60000);
        assertEquals(count, volumes.size());
    }

    private float last() {
        return volumes.get(volumes.size() - 1);
    }

    /**
     * Runs every task due on the main looper within millis and moves its clock forward by that
     * amount.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
