/*
 * Raises a sound emitter's volume from 0 to 1 in a straight line over a given duration, on the
 * main looper. start sets the volume once right away, then posts the shared runnable at absolute
 * times start + step × interval. Each run recomputes the volume from elapsed time, bumps the step
 * and posts itself again until the volume reaches 1. cancel drops the pending run, and inProgress
 * depends only on the last volume set.
 */
package com.valtatix.alarmstreamer.volume_fade_in;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class LinearVolumeFadeInShaper extends VolumeFadeInShaper {

    private static final float MAX_VOLUME = 1.f;

    private Handler mHandler;
    private SoundEmitter mSoundEmitter;

    private long mStartTime;
    private long mLastExecutionTime;
    private int mStep;

    private float mVolume;

    private int mFadeDuration;
    private int mFadeInterval;

    @Override
    public void start(SoundEmitter soundEmitter, int fadeDuration, int fadeInterval) {
        mSoundEmitter = soundEmitter;
        mFadeDuration = fadeDuration;
        mFadeInterval = fadeInterval;

        mHandler = new Handler(Looper.getMainLooper());

        mStep = 0;

        mStartTime = SystemClock.uptimeMillis();
        logStep(mStep, mStartTime, -1L, mStartTime, mFadeInterval);

        mLastExecutionTime = mStartTime;
        fadeInStep(mLastExecutionTime);

        // mStep is already 1 here, so the first run lands one interval after start; every target
        // is measured from mStartTime, so a late run does not push later ones back.
        mHandler.postAtTime(mPostAtRunnable, mStartTime + mStep * mFadeInterval);
    }

    @Override
    public void cancel() {
        if (mHandler == null) {
            return;
        }

        cancelAndCleanup();
    }

    @Override
    public boolean inProgress() {

        return mVolume < MAX_VOLUME;
    }

    /*

    helpers

     */

    private Runnable mPostAtRunnable =
            new Runnable() {
                @Override
                public void run() {
                    long now = SystemClock.uptimeMillis();
                    logStep(mStep, now, mLastExecutionTime, mStartTime, mFadeInterval);

                    mLastExecutionTime = now;
                    fadeInStep(now);

                    // Once the clamped volume reaches exactly 1, nothing more is posted, which
                    // ends the fade.
                    if (mVolume < MAX_VOLUME) {
                        mHandler.postAtTime(mPostAtRunnable, mStartTime + mStep * mFadeInterval);
                    }
                }
            };

    private void logStep(int step, long now, long prev, long startTime, int interval) {
        long diff = prev != -1L ? now - prev : -1L;
        // deviation of the actual execution time from the scheduled one
        long variance = startTime + interval * step - now;
        Log.v(LinearVolumeFadeInShaper.class.getSimpleName(), "-- #" + step + ":  " +
                "execution time: " + now + ", " +
                "diff: " + (diff != -1L ? diff : "undefined") + ", " +
                "variance: " + variance);
    }

    private void fadeInStep(long now) {
        mVolume = getVolume(now);
        Log.v("TAG", "------- setting volume to " + mVolume);
        mSoundEmitter.setVolume(mVolume, mVolume);

        mStep++;
    }

    private float getVolume(long now) {
        // Volume is the elapsed share of the duration: with a 10000 ms duration, 2500 ms elapsed
        // gives 0.25, and anything past 10000 ms is clamped to 1.
        float volume = (float) (now - mStartTime) / mFadeDuration;
        if (volume > MAX_VOLUME) {
            volume = MAX_VOLUME;
        }
        return volume;
    }

    private void cancelAndCleanup() {
        mHandler.removeCallbacks(mPostAtRunnable);
        // Nulling the handler makes a second cancel return early at the null check.
        mHandler = null;
    }

}
