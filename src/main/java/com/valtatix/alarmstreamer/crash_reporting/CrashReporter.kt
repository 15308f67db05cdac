/*
 * Common base that each crash reporter overrides to deliver a Crash.
 */
package com.valtatix.alarmstreamer.crash_reporting

abstract class CrashReporter {
    abstract fun report(crash: Crash)
}
