/*
 * With no arguments, create returns the current time. Otherwise it sets the given fields and
 * zeroes seconds and milliseconds, and any date left out is taken from today.
 */
package com.valtatix.domain.common.time

class ClockFactory {

    fun create(): Clock = Clock.Builder()
        .build()

    fun create(hour: Int, minute: Int): Clock =
        Clock.Builder()
            .hour(hour)
            .minute(minute)
            .second(0)
            .millisecond(0)
            .build()

    /**
     * month is zero-based; Clock.JANUARY is 0.
     */
    fun create(year: Int, month: Int, dayOfMonth: Int, hour: Int, minute: Int): Clock =
        Clock.Builder()
            .year(year)
            .month(month)
            .dayOfMonth(dayOfMonth)
            .hour(hour)
            .minute(minute)
            .second(0)
            .millisecond(0)
            .build()
}
