/*
 * Holds one alarm's settings as a value. Fields are set only in the constructor, and each with*
 * method returns a new Alarm that copies every other field. An alarm counts as on when it has an
 * execution time. equals compares every field, using a per-index check for weekdays and a
 * null-aware check for execution times. hashCode uses only the id, which equal alarms always
 * share.
 */
package com.valtatix.domain.models;

import java.util.List;

public class Alarm {

    private String mId;
    private int mHour;
    private int mMinute;
    private boolean mRepeatEnabled;
    private List<Weekday> mRepeatWeekdays;
    private Ringtone mRingtone;
    private boolean mFadeIn;
    /**
     * Null means the alarm is off; see on().
     */
    private ExecutionTime mExecutionTime;

    public Alarm(String id, int hour, int minute, boolean repeatEnabled, List<Weekday> repeatWeekdays, Ringtone ringtone, boolean fadeIn, ExecutionTime executionTime) {
        mId = id;
        mHour = hour;
        mMinute = minute;
        mRepeatEnabled = repeatEnabled;
        mRepeatWeekdays = repeatWeekdays;
        mRingtone = ringtone;
        mFadeIn = fadeIn;
        mExecutionTime = executionTime;
    }

    public String id() {
        return mId;
    }

    public int hour() {
        return mHour;
    }

    public int minute() {
        return mMinute;
    }

    public boolean repeatEnabled() {
        return mRepeatEnabled;
    }

    public List<Weekday> repeatWeekdays() {
        return mRepeatWeekdays;
    }

    public Ringtone ringtone() {
        return mRingtone;
    }

    public boolean fadeIn() {
        return mFadeIn;
    }

    public ExecutionTime executionTime() {
        return mExecutionTime;
    }

    public boolean on() {
        return mExecutionTime != null;
    }

    /**
     * Like every with* method, the copy shares the same weekday list and ringtone objects with
     * this alarm instead of copying them.
     */
    public Alarm withHourMinute(int hour, int minute) {
        return new Alarm(mId, hour, minute, mRepeatEnabled, mRepeatWeekdays, mRingtone, mFadeIn, mExecutionTime);
    }

    public Alarm withRepeatEnabled(boolean repeatEnabled) {
        return new Alarm(mId, mHour, mMinute, repeatEnabled, mRepeatWeekdays, mRingtone, mFadeIn, mExecutionTime);
    }

    public Alarm withRepeatWeekdays(List<Weekday> repeatWeekdays) {
        return new Alarm(mId, mHour, mMinute, mRepeatEnabled, repeatWeekdays, mRingtone, mFadeIn, mExecutionTime);
    }

    public Alarm withRingtone(Ringtone ringtone) {
        return new Alarm(mId, mHour, mMinute, mRepeatEnabled, mRepeatWeekdays, ringtone, mFadeIn, mExecutionTime);
    }

    public Alarm withFadeIn(boolean fadeIn) {
        return new Alarm(mId, mHour, mMinute, mRepeatEnabled, mRepeatWeekdays, mRingtone, fadeIn, mExecutionTime);
    }

    public Alarm withExecutionTime(ExecutionTime executionTime) {
        return new Alarm(mId, mHour, mMinute, mRepeatEnabled, mRepeatWeekdays, mRingtone, mFadeIn, executionTime);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Alarm alarm = (Alarm) object;

        // Any one differing field makes the inner disjunction true and the result false. mId and
        // mRingtone are dereferenced directly, so both must be non-null on this alarm.
        return !(!mId.equals(alarm.mId) ||
                mHour != alarm.mHour ||
                mMinute != alarm.mMinute ||
                mRepeatEnabled != alarm.mRepeatEnabled ||
                !repeatWeekdaysAreEqual(alarm) ||
                !mRingtone.equals(alarm.mRingtone) ||
                mFadeIn != alarm.mFadeIn ||
                !executionTimesAreEqual(alarm.mExecutionTime)
        );

    }

    @Override
    public int hashCode() {
        // Only the id is hashed, so alarms that differ in other fields can share a hash, but equal
        // alarms always hash alike.
        return mId.hashCode();
    }

    /*

    helpers

     */

    private boolean repeatWeekdaysAreEqual(Alarm anotherAlarm) {
        // This compares by index. Both lists must hold the same days in the same order.
        List<Weekday> repeatWeekdays = anotherAlarm.mRepeatWeekdays;
        // Lists of different lengths fail before indexing, so the loop never reads past the
        // shorter list.
        if (mRepeatWeekdays.size() != repeatWeekdays.size()) {
            return false;
        }
        for (int index = 0; index < mRepeatWeekdays.size(); index++) {
            Weekday weekday1 = mRepeatWeekdays.get(index);
            Weekday weekday2 = repeatWeekdays.get(index);
            // Weekday defines no equals, so the symbol and the selection are compared field by
            // field.
            if (!weekday1.symbol().equals(weekday2.symbol()) ||
                    weekday1.selected() != weekday2.selected()) {
                return false;
            }
        }
        return true;
    }

    private boolean executionTimesAreEqual(ExecutionTime anotherExecutionTime) {
        // Two off alarms, with both values null, match; if only one is null, the check below
        // fails.
        if (mExecutionTime == null && anotherExecutionTime == null) {
            return true;
        }

        return mExecutionTime != null && mExecutionTime.equals(anotherExecutionTime);
    }

}
