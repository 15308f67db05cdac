/*
 * Writes a Crash to Logcat at error level. Start and end marker lines bracket one "key: value"
 * line per entry, followed by the throwable's stack trace.
 */
package com.valtatix.alarmstreamer.crash_reporting

import android.util.Log

class LogcatCrashReporter : CrashReporter() {
    override fun report(crash: Crash) {
        Log.e(TAG, "-------------- Crash Report START --------------")
        crash.entries.forEach {
            when (it) {
                is Crash.LongEntry -> Log.e(TAG, "${it.key}: ${it.value}")
                is Crash.StringEntry -> Log.e(TAG, "${it.key}: ${it.value}")
            }
        }
        // This runs even when throwable is null; then only the message is logged.
        Log.e(TAG, "Error occurred", crash.throwable)
        Log.e(TAG, "-------------- Crash Report END --------------")
    }

    companion object {
        private val TAG = LogcatCrashReporter::class.java.simpleName
    }
}
