/*
 * Builds the PendingIntent that opens AlarmsActivity, used as the tap target of the upcoming alarm
 * notification.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.ui.alarms.activity.AlarmsActivity;

public class AlarmsActivityPendingIntentBuilder {
    public static PendingIntent call(Context context) {
        Intent intent = new Intent(context, AlarmsActivity.class);
        int requestCode = RequestCodes.ALARMS_ACTIVITY;
        // Nothing here varies by alarm, so every caller shares one PendingIntent.
        return PendingIntent.getActivity(context, requestCode, intent, 0);
    }
}
