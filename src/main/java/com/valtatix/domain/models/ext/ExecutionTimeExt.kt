/*
 * Builds a Clock from an ExecutionTime's year, month, date, hour and minute using a new
 * ClockFactory.
 */
package com.valtatix.domain.models.ext

import com.valtatix.domain.common.time.Clock
import com.valtatix.domain.common.time.ClockFactory
import com.valtatix.domain.models.ExecutionTime

fun ExecutionTime.toClock(): Clock {
    return ClockFactory().create(
        year(),
        month(),
        date(),
        hour(),
        minute()
    )
}
