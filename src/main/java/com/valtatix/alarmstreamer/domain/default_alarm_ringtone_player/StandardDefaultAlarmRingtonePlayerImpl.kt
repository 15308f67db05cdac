/*
 * Wraps one MediaPlayer and forwards start and volume calls to it. doDestroyPlayer stops, resets
 * and releases the player and then clears the reference, after which every call returns without
 * acting.
 */
package com.valtatix.alarmstreamer.domain.default_alarm_ringtone_player

import android.media.MediaPlayer

class StandardDefaultAlarmRingtonePlayerImpl(player: MediaPlayer) : DefaultAlarmRingtonePlayerImpl {
    private var _player: MediaPlayer? = player

    override fun start() {
        _player ?: return
        _player!!.start()
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        _player ?: return
        _player!!.setVolume(leftVolume, rightVolume)
    }

    override fun doDestroyPlayer() {
        _player ?: return
        if (_player!!.isPlaying) {
            _player!!.stop()
        }
        _player!!.reset()
        _player!!.release()

        // Clearing the field turns a repeated destroy into a no-op instead of touching a released
        // player.
        _player = null
    }
}
