/*
 * Builds a looping player for the device's default alarm sound. It tries the alarm, ringtone and
 * notification URIs in turn through an injectable creation function. If none yields a player, it
 * returns a no-op implementation, so callers never receive null.
 */
package com.valtatix.alarmstreamer.domain.default_alarm_ringtone_player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import com.valtatix.alarmstreamer.infrastructure.media_player.createMediaPlayer

/**
 * createPlayer defaults to createMediaPlayer. A null result for a URI moves the chain on to the
 * next fallback.
 */
class DefaultAlarmRingtonePlayerImplFactory(private val createPlayer: (Context, Uri) -> MediaPlayer? = createMediaPlayer) {

    fun create(context: Context): DefaultAlarmRingtonePlayerImpl {
        // Fall back from the alarm sound to the ringtone and then the notification sound
        var player = createPlayer(context, Settings.System.DEFAULT_ALARM_ALERT_URI)
        if (player == null) {
            player = createPlayer(context, Settings.System.DEFAULT_RINGTONE_URI)
        }
        if (player == null) {
            player = createPlayer(context, Settings.System.DEFAULT_NOTIFICATION_URI)
        }

        return if (player != null) {
            // Looping keeps the sound going until the player is destroyed.
            player.isLooping = true
            StandardDefaultAlarmRingtonePlayerImpl(player)
        } else {
            DummyDefaultAlarmRingtonePlayerImpl()
        }
    }
}
