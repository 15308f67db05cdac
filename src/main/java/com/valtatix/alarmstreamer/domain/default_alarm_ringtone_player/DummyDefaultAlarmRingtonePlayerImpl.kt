/*
 * Used when no default sound can be opened; every call does nothing.
 */
package com.valtatix.alarmstreamer.domain.default_alarm_ringtone_player

class DummyDefaultAlarmRingtonePlayerImpl : DefaultAlarmRingtonePlayerImpl {
    override fun start() {}

    override fun setVolume(leftVolume: Float, rightVolume: Float) {}

    override fun doDestroyPlayer() {}
}
