/*
 * Builds the broadcast PendingIntent that starts an alarm in AlarmReceiver, with the alarm id in
 * the ALARM_ID extra.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.AlarmReceiver;

public class AlarmReceiverPendingIntentBuilder {
    public static PendingIntent call(Context context, String alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The id suffix keeps each alarm's PendingIntent distinct under the shared request code.
        intent.setAction("com.valtatix.alarmstreamer.action.START_ALARM" + "-" + alarmId);
        intent.putExtra("ALARM_ID", alarmId);
        int requestCode = RequestCodes.ALARM_RECEIVER;
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }
}
