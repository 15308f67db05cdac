/*
 * Playback contract shared by the real and the no-op default ringtone players.
 */
package com.valtatix.alarmstreamer.domain.default_alarm_ringtone_player

interface DefaultAlarmRingtonePlayerImpl {
    fun start()

    fun setVolume(leftVolume: Float, rightVolume: Float)

    fun doDestroyPlayer()
}
