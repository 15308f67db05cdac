/*
 * Restores alarms after a device restart by calling Alarms.setup, but only when the broadcast
 * action matches the one chosen for the running Android version.
 */
package com.valtatix.alarmstreamer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.os.UserManagerCompat;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BootBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v(TAG, "Received action: " + action
                + ", user unlocked: " + UserManagerCompat.isUserUnlocked(context));

        // Example: on Android 7.0 or later, a BOOT_COMPLETED arrival returns here and only
        // LOCKED_BOOT_COMPLETED reschedules; below 7.0, only BOOT_COMPLETED does. Any other action
        // is ignored on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // direct boot available: reschedule only on the locked boot indication
            if (!Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
                return;
            }
        } else {
            // Android version < Nougat (7.0) did not have direct boot, reschedule on regular boot completion
            if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                return;
            }
        }

        rescheduleAllAlarmsWithExecutionTimes(context);
    }

    /**
     * Reads every alarm that still has an execution time and schedules it again.
     */
    public void rescheduleAllAlarmsWithExecutionTimes(Context context) {
        Alarms.setup(context);
    }
}
