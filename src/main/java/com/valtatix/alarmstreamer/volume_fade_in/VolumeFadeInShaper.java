/*
 * Common contract for fade-in shapers: start fading a SoundEmitter's stereo volume, cancel it, and
 * report whether it is still below full.
 */
package com.valtatix.alarmstreamer.volume_fade_in;

public abstract class VolumeFadeInShaper {
    public abstract void start(SoundEmitter soundEmitter, int fadeDuration, int fadeInterval);
    public abstract void cancel();
    public abstract boolean inProgress();

    public interface SoundEmitter {
        void setVolume(float leftVolume, float rightVolume);

    }

}
