/*
 * Builds the PendingIntent that opens ReportingAlarmRingtonePlayerActivity.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.ui.ReportingAlarmRingtonePlayerActivity;

public class ReportingAlarmRingtonePlayerActivityPendingIntentBuilder {

    public static PendingIntent call(Context context) {
        Intent intent = new Intent(context, ReportingAlarmRingtonePlayerActivity.class);
        int requestCode = RequestCodes.REPORTING_ALARM_RINGTONE_PLAYER_ACTIVITY;
        // Both the target class and the request code differ from the plain ringtone player's, so
        // the two PendingIntents never match each other.
        return PendingIntent.getActivity(context, requestCode, intent, 0);
    }
}
