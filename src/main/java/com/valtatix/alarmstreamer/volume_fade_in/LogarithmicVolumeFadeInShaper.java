/*
 * Raises a sound emitter's volume from 0 to 1 along a logarithmic curve over a given duration, on
 * the main looper. Scheduling matches the linear shaper. start sets the first volume and posts the
 * shared runnable at start + step × interval. Each run sets a new volume from elapsed time and
 * posts again until full volume. Only the curve differs: the volume climbs slowly at first and
 * steeply near the end.
 */
package com.valtatix.alarmstreamer.volume_fade_in;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class LogarithmicVolumeFadeInShaper extends VolumeFadeInShaper {

    private static final float MAX_VOLUME = 1.f;
    /**
     * Number of points on the curve; elapsed time maps onto positions 0 to STEP_COUNT - 1.
     */
    private static final int STEP_COUNT = 15;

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

        // Targets are absolute, measured from mStartTime, so timing drift in one run does not
        // carry into the next.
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

                    if (mVolume < MAX_VOLUME) {
                        mHandler.postAtTime(mPostAtRunnable, mStartTime + mStep * mFadeInterval);
                    }
                }
            };

    private void logStep(int step, long now, long prev, long startTime, int interval) {
        long diff = prev != -1L ? now - prev : -1L;
        // deviation of the actual execution time from the scheduled one
        long variance = startTime + interval * step - now;
        Log.v(LogarithmicVolumeFadeInShaper.class.getSimpleName(), "-- #" + step + ":  " +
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
        // Maps elapsed time to a position s from 0 to 14 and clamps it, so the log argument below
        // never drops under 1.
        float stepNumberUntil = ((float) (now - mStartTime)) / mFadeDuration * (STEP_COUNT - 1);
        if (stepNumberUntil > STEP_COUNT - 1) {
            stepNumberUntil = STEP_COUNT - 1;
        }
        // Volume is 1 - ln(15 - s) / ln(15): s = 0 gives 0, s = 7 (halfway) gives about 0.23, and
        // s = 14 gives exactly 1, which stops the runnable from posting again.
        float volume = 1f - (float) (Math.log(STEP_COUNT - stepNumberUntil) / Math.log(STEP_COUNT));

        return volume;
    }

    private void cancelAndCleanup() {
        mHandler.removeCallbacks(mPostAtRunnable);
        mHandler = null;
    }

}
