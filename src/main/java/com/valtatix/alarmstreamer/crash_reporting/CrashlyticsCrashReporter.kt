/*
 * Sends a Crash to Firebase Crashlytics. Each entry becomes a custom key, and then the throwable,
 * if one is present, is recorded as a non-fatal exception.
 */
package com.valtatix.alarmstreamer.crash_reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsCrashReporter : CrashReporter() {
    override fun report(crash: Crash) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crash.entries.forEach {
            when (it) {
                is Crash.LongEntry -> crashlytics.setCustomKey(it.key, it.value)
                is Crash.StringEntry -> crashlytics.setCustomKey(it.key, it.value)
            }
        }
        // Keys are set before recording so that they are attached to this exception.
        if (crash.throwable != null) {
            crashlytics.recordException(crash.throwable)
        }
    }
}
