/*
 * Immutable point in time at minute resolution, which Alarm uses to mark itself as on. Equality
 * and hash cover all five fields.
 */
package com.valtatix.domain.models;

public class ExecutionTime {

    private int mYear;
    private int mMonth;
    private int mDate;
    private int mHour;
    private int mMinute;

    public ExecutionTime(int year, int month, int date, int hour, int minute) {
        mYear = year;
        mMonth = month;
        mDate = date;
        mHour = hour;
        mMinute = minute;
    }

    public int year() {
        return mYear;
    }

    public int month() {
        return mMonth;
    }

    public int date() {
        return mDate;
    }

    public int hour() {
        return mHour;
    }

    public int minute() {
        return mMinute;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ExecutionTime executionTime = (ExecutionTime) object;

        // True only when year, month, date, hour and minute all match.
        return !(mYear != executionTime.mYear ||
                mMonth != executionTime.mMonth ||
                mDate != executionTime.mDate ||
                mHour != executionTime.mHour ||
                mMinute != executionTime.mMinute
        );

    }

    @Override
    public int hashCode() {
        // Each field is folded in as result = 31 × result + field, starting from 17. Equal times
        // get equal hashes, and field order matters: swapping the hour and minute values usually
        // changes the hash.
        int result = 17;
        result = 31 * result + mYear;
        result = 31 * result + mMonth;
        result = 31 * result + mDate;
        result = 31 * result + mHour;
        result = 31 * result + mMinute;
        return result;
    }

}
