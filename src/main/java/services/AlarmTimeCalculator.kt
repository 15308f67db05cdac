/*
 * Computes when an alarm should next fire, as an ExecutionTime, from its hour, minute and repeat
 * settings. The public entry points all pass into one private routine. A one-off alarm gets the
 * next occurrence of its time after now. A repeating alarm steps forward day by day from a start
 * point until it reaches a selected weekday that is still in the future. Current times come from
 * the injected ClockFactory, except in the future check, which reads the system clock directly.
 */
package services

import com.valtatix.domain.common.time.Clock
import com.valtatix.domain.common.time.ClockFactory
import com.valtatix.domain.models.Alarm
import com.valtatix.domain.models.ExecutionTime
import com.valtatix.domain.models.Weekday
import com.valtatix.domain.models.ext.toClock
import java.util.Calendar

class AlarmTimeCalculator(private val clockFactory: ClockFactory = ClockFactory()) {

    /**
     * Passes no current execution time, so a repeating alarm is scheduled from now rather than
     * after an earlier occurrence.
     */
    fun calculateExecutionTime(
        hour: Int,
        minute: Int,
        repeatEnabled: Boolean,
        repeatWeekdays: List<Weekday>
    ): ExecutionTime? {
        return calculateNextExecutionTime(
            hour = hour,
            minute = minute,
            repeatEnabled = repeatEnabled,
            repeatWeekdays = repeatWeekdays,
            currentExecutionTime = null
        )
    }

    fun calculateExecutionTime(
        hour: Int,
        minute: Int
    ): ExecutionTime {
        val now = clockFactory.create()
        val nextExecutionTime = buildNextPossibleAlarmTime(hour = hour, minute = minute, laterThan = now)
        return ExecutionTime(
            nextExecutionTime.year,
            nextExecutionTime.month,
            nextExecutionTime.dayOfMonth,
            nextExecutionTime.hour,
            nextExecutionTime.minute
        )
    }

    /**
     * Reads the alarm's settings and its stored execution time, so a repeating alarm moves past
     * the occurrence already scheduled.
     */
    fun calculateNextExecutionTime(alarm: Alarm): ExecutionTime? {
        val hour = alarm.hour()
        val minute = alarm.minute()
        val isRepeat = alarm.repeatEnabled()
        val repeatWeekdays = alarm.repeatWeekdays()
        val currentExecutionTime = alarm.executionTime()
        return calculateNextExecutionTime(
            hour = hour, minute = minute, repeatEnabled = isRepeat, repeatWeekdays = repeatWeekdays, currentExecutionTime = currentExecutionTime
        )
    }

    private fun calculateNextExecutionTime(
        hour: Int,
        minute: Int,
        repeatEnabled: Boolean,
        repeatWeekdays: List<Weekday>,
        currentExecutionTime: ExecutionTime?,
    ): ExecutionTime? {
        // A non-repeating alarm ignores the weekdays and the stored time; the result is the next
        // occurrence of hour:minute after now and is never null.
        if (!repeatEnabled) {
            return calculateExecutionTime(hour = hour, minute = minute)
        }

        // Returns null when repeating is on but no weekday is selected, since no day could match.
        if (!atLeastOneWeekday(repeatWeekdays)) {
            return null
        }

        // Starting from the stored execution time makes the result strictly later than it, so the
        // same occurrence is not returned again. A stored time already past starts from now.
        val now = clockFactory.create()
        var priorExecutionTime = if (currentExecutionTime == null || currentExecutionTime.toClock().timeInMillis < now.timeInMillis) {
            now
        } else {
            currentExecutionTime.toClock()
        }

        // The first candidate is already strictly after the start point; for example, a start of
        // Monday 10:00 with an alarm at 07:30 gives Tuesday 07:30.
        var nextPotentialAlarmTime = buildNextPossibleAlarmTime(hour = hour, minute = minute, laterThan = priorExecutionTime)

        // Checks seven consecutive days, one per weekday, starting with the first candidate; the
        // first day whose weekday is selected and whose time is still in the future is returned.
        for (i in 0..6) {
            val weekdayIndex = getWeekdayIndex(today = nextPotentialAlarmTime)
            val weekdayAlarmPresent = weekdayAlarmPresent(weekdayIndex = weekdayIndex, weekdays = repeatWeekdays)
            val alarmIsInTheFuture = alarmInFuture(alarmTime = nextPotentialAlarmTime)
            if (weekdayAlarmPresent && alarmIsInTheFuture) {
                return ExecutionTime(
                    nextPotentialAlarmTime.year,
                    nextPotentialAlarmTime.month,
                    nextPotentialAlarmTime.dayOfMonth,
                    nextPotentialAlarmTime.hour,
                    nextPotentialAlarmTime.minute
                )
            }
            nextPotentialAlarmTime = nextPotentialAlarmTime.withAddedDays(1)
        }

        return null
    }

    private fun atLeastOneWeekday(weekdays: List<Weekday>): Boolean {
        return weekdays.any { it.selected() }
    }

    // Maps a Calendar day of week to an index where Monday is 0 and Sunday is 6
    private fun getWeekdayIndex(today: Clock): Int {
        val dayOfWeek = today.dayOfWeek
        return when (dayOfWeek) {
            Calendar.MONDAY -> {
                0
            }
            Calendar.TUESDAY -> {
                1
            }
            Calendar.WEDNESDAY -> {
                2
            }
            Calendar.THURSDAY -> {
                3
            }
            Calendar.FRIDAY -> {
                4
            }
            Calendar.SATURDAY -> {
                5
            }
            Calendar.SUNDAY -> {
                6
            }
            else -> -1
        }
    }

    // Same day at the given time, or the next day if that is not after laterThan
    private fun buildNextPossibleAlarmTime(hour: Int, minute: Int, laterThan: Clock): Clock {
        val potentialAlarm = clockFactory.create(
            laterThan.year,
            laterThan.month,
            laterThan.dayOfMonth,
            hour,
            minute
        )

        // A candidate equal to laterThan also moves to the next day; for example, laterThan 14:30
        // with an alarm at 14:30 gives tomorrow at 14:30.
        return if (potentialAlarm.timeInMillis - laterThan.timeInMillis <= 0) {
            potentialAlarm.withAddedDays(1)
        } else {
            potentialAlarm
        }
    }

    private fun weekdayAlarmPresent(weekdayIndex: Int, weekdays: List<Weekday>): Boolean {
        // Looks up the weekday by position, so weekdays must hold seven entries ordered Monday
        // through Sunday to match getWeekdayIndex.
        val potentialAlarmWeekday = weekdays[weekdayIndex]
        return potentialAlarmWeekday.selected()
    }

    private fun alarmInFuture(alarmTime: Clock): Boolean {
        // Uses the system clock directly rather than clockFactory, so this check follows real
        // time.
        val now = System.currentTimeMillis()
        val alarmTimeInMillis = alarmTime.timeInMillis
        return alarmTimeInMillis - now > 0
    }
}
