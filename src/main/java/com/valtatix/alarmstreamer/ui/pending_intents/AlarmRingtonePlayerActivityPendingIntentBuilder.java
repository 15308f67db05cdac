/*
 * Builds the PendingIntent that opens AlarmRingtonePlayerActivity.
 */
package com.valtatix.alarmstreamer.ui.pending_intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtatix.alarmstreamer.ui.AlarmRingtonePlayerActivity;

public class AlarmRingtonePlayerActivityPendingIntentBuilder {

    public static PendingIntent call(Context context) {
        Intent intent = new Intent(context, AlarmRingtonePlayerActivity.class);
        int requestCode = RequestCodes.ALARM_RINGTONE_PLAYER_ACTIVITY;
        // There is no action, no extra and the request code is fixed, so every call yields the
        // same PendingIntent. Flag 0 returns an existing one unchanged.
        return PendingIntent.getActivity(context, requestCode, intent, 0);
    }
}
