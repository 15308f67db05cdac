/*
 * Receives the scheduled alarm broadcast and starts AlarmRingtonePlayerService in the foreground,
 * passing it the alarm id and the time the broadcast arrived.
 */
package com.valtatix.alarmstreamer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    public static final String ACTION_START_ALARM = "com.valtatix.alarmstreamer.action.START_ALARM";
    public static final String EXTRA_ALARM_ID = "ALARM_ID";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent receiveIntent) {
        Log.v(TAG, "Receiving alarm intent...");

        // The clock is read before any other step so the service gets the moment of delivery, in
        // milliseconds since the epoch.
        long receiveTime = Calendar.getInstance().getTimeInMillis();

        if (receiveIntent == null) {
            return;
        }

        Intent intent = new Intent(context, AlarmRingtonePlayerService.class);
        intent.putExtra("BROADCAST_RECEIVE_TIME", receiveTime);
        intent.putExtra("ALARM_ID", receiveIntent.getStringExtra(EXTRA_ALARM_ID));
        // On Android 8.0 and later this is a foreground-service start, so the service must call
        // startForeground shortly after it starts.
        ContextCompat.startForegroundService(context, intent);
    }
}
