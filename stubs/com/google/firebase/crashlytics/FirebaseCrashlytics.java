// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which no
// registry reachable here serves. It has only the members CrashlyticsCrashReporter calls and hands
// each key and each exception to logcat under the tag "FirebaseCrashlytics"; nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, long value) {
        Log.i(TAG, "Key " + key + ": " + value);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "Key " + key + ": " + value);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Recorded exception", throwable);
    }
}
