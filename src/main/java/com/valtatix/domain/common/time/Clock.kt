/*
 * Builder collects the chosen components into a map, and the private constructor lays them over
 * the current time in a new Calendar, so any component left unset keeps the current instant's
 * value. The public properties are read back from that Calendar once, at construction.
 * withAddedDays clones the Calendar, shifts it and rebuilds a new Clock from all seven components.
 * The month and day-of-week constants follow Calendar's numbering.
 */
package com.valtatix.domain.common.time

import java.util.Calendar
import java.util.Date

class Clock private constructor(time: Map<TimeComponent, Int>) {
    /**
     * Every val below is computed from this Calendar during construction, so none of them follow
     * later changes made through toCalendar.
     */
    private val timeImpl: Calendar = toCalendar(time)

    val year = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.YEAR)]
    /**
     * Zero-based, matching JANUARY = 0 below.
     */
    val month = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.MONTH)]
    val dayOfMonth = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.DAY_OF_MONTH)]
    /**
     * HOUR maps to HOUR_OF_DAY, so this value runs from 0 to 23.
     */
    val hour = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.HOUR)]
    val minute = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.MINUTE)]
    val second = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.SECOND)]
    val millisecond = timeImpl[timeComponentToCalendarField.getValue(TimeComponent.MILLISECOND)]
    val timeInMillis: Long = timeImpl.timeInMillis
    val dayOfWeek: Int = timeImpl[Calendar.DAY_OF_WEEK]

    fun withAddedDays(days: Int): Clock {
        val calendar = timeImpl.clone() as Calendar
        // Calendar.add carries into month and year; for example, January 31 plus 1 day gives
        // February 1.
        calendar.add(Calendar.DATE, days)
        // toTime copies all seven components, so the new Clock takes nothing from the current
        // time.
        return Clock(toTime(calendar))
    }

    fun toDate(): Date = timeImpl.time

    /**
     * Returns the internal Calendar itself. Changing it changes toDate but not the properties,
     * which were already read.
     */
    fun toCalendar(): Calendar = timeImpl

    class Builder {
        private val time = HashMap<TimeComponent, Int>()

        fun year(year: Int): Builder {
            time[TimeComponent.YEAR] = year
            return this
        }

        fun month(month: Int): Builder {
            time[TimeComponent.MONTH] = month
            return this
        }

        fun dayOfMonth(dayOfMonth: Int): Builder {
            time[TimeComponent.DAY_OF_MONTH] = dayOfMonth
            return this
        }

        fun hour(hour: Int): Builder {
            time[TimeComponent.HOUR] = hour
            return this
        }

        fun minute(minute: Int): Builder {
            time[TimeComponent.MINUTE] = minute
            return this
        }

        fun second(second: Int): Builder {
            time[TimeComponent.SECOND] = second
            return this
        }

        fun millisecond(millisecond: Int): Builder {
            time[TimeComponent.MILLISECOND] = millisecond
            return this
        }

        /**
         * The map is converted to a Calendar immediately and is not kept, so later Builder calls
         * do not alter a Clock that has already been built.
         */
        fun build(): Clock = Clock(time)
    }

    companion object {
        private val timeComponentToCalendarField = hashMapOf(
            TimeComponent.YEAR to Calendar.YEAR,
            TimeComponent.MONTH to Calendar.MONTH,
            TimeComponent.DAY_OF_MONTH to Calendar.DAY_OF_MONTH,
            TimeComponent.HOUR to Calendar.HOUR_OF_DAY,
            TimeComponent.MINUTE to Calendar.MINUTE,
            TimeComponent.SECOND to Calendar.SECOND,
            TimeComponent.MILLISECOND to Calendar.MILLISECOND
        )

        /**
         * Calendar is lenient by default, so out-of-range values roll over when fields are
         * computed; for example, hour 25 becomes 1 o'clock on the next day.
         */
        private fun toCalendar(time: Map<TimeComponent, Int>): Calendar {
            val instance = Calendar.getInstance()
            for ((timeComponent, value) in time)
                instance[timeComponentToCalendarField.getValue(timeComponent)] = value
            return instance
        }

        private fun toTime(calendar: Calendar): Map<TimeComponent, Int> {
            val map = HashMap<TimeComponent, Int>()
            for ((timeComponent, calendarField) in timeComponentToCalendarField)
                map[timeComponent] = calendar.get(calendarField)
            return map
        }

        /**
         * Zero-based, matching Calendar.MONTH.
         */
        const val JANUARY = 0
        const val FEBRUARY = 1
        const val MARCH = 2
        const val APRIL = 3
        const val MAY = 4
        const val JUNE = 5
        const val JULY = 6
        const val AUGUST = 7
        const val SEPTEMBER = 8
        const val OCTOBER = 9
        const val NOVEMBER = 10
        const val DECEMBER = 11

        /**
         * Matches Calendar.DAY_OF_WEEK, which starts at SUNDAY = 1.
         */
        const val SUNDAY = 1
        const val MONDAY = 2
        const val TUESDAY = 3
        const val WEDNESDAY = 4
        const val THURSDAY = 5
        const val FRIDAY = 6
        const val SATURDAY = 7
    }
}
