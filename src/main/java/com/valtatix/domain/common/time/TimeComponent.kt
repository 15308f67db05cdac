/*
 * Keys for the fields a Clock.Builder can set; HOUR means hour of day.
 */
package com.valtatix.domain.common.time

enum class TimeComponent {
    YEAR,
    MONTH,
    DAY_OF_MONTH,
    HOUR,
    MINUTE,
    SECOND,
    MILLISECOND
}
