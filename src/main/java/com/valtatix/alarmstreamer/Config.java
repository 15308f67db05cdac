/*
 * Builds app-wide dependencies: a crash reporter chosen by whether the device user has unlocked
 * storage, and a Deezer SDK connection made with the app id constant.
 */
package com.valtatix.alarmstreamer;

import android.content.Context;

import androidx.core.os.UserManagerCompat;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.valtatix.alarmstreamer.crash_reporting.CrashReporter;
import com.valtatix.alarmstreamer.crash_reporting.CrashlyticsCrashReporter;
import com.valtatix.alarmstreamer.crash_reporting.LogcatCrashReporter;

public class Config {

    private static final String DEEZER_APP_ID = "YOUR_DEEZER_APP_ID";

    public static CrashReporter buildCrashReporterInstance(Context context) {
        // Before the first unlock, such as during a direct-boot start, the logcat reporter is
        // returned instead of the Crashlytics one.
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return new LogcatCrashReporter();
        }

        return new CrashlyticsCrashReporter();
    }

    public static DeezerConnect buildDeezerConnection(Context context) {
        return new DeezerConnect(context, DEEZER_APP_ID);
    }
}
