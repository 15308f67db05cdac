/*
 * Gives one entry point for alarm timing. The calculateExecutionTime overloads and
 * calculateNextExecutionTime pass straight through to one shared AlarmTimeCalculator. schedule
 * hands each alarm to a new AlarmUtil built from the given context. AlarmUtil reads the alarm's
 * stored execution time, so that time has to be calculated and set before schedule is called.
 */
package com.valtatix.alarmstreamer.domain;

import android.content.Context;

import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Weekday;

import java.util.List;

import services.AlarmTimeCalculator;

public class AlarmScheduler {

    private AlarmTimeCalculator mCalculator = new AlarmTimeCalculator();

    public ExecutionTime calculateExecutionTime(
            int hour, int minute, boolean repeatEnabled, List<Weekday> repeatWeekdays) {
        return mCalculator.calculateExecutionTime(hour, minute, repeatEnabled, repeatWeekdays);
    }

    public ExecutionTime calculateExecutionTime(int hour, int minute) {
        return mCalculator.calculateExecutionTime(hour, minute);
    }

    public ExecutionTime calculateNextExecutionTime(Alarm alarm) {
        return mCalculator.calculateNextExecutionTime(alarm);
    }

    public void schedule(Context context, List<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            schedule(context, alarm);
        }
    }

    /**
     * A fresh AlarmUtil is built on every call, so the list overload builds one per alarm.
     */
    public void schedule(Context context, Alarm alarm) {
        AlarmUtil alarmUtil = new AlarmUtil(context);
        alarmUtil.scheduleAlarm(alarm);
    }
}
