/*
 * Turns alarm changes into in-process broadcasts so other parts of the running app can react. Each
 * public method builds an Intent with its own action string and the alarm id as the only extra. It
 * then hands the Intent to one private sender that posts it through LocalBroadcastManager, so
 * nothing leaves the process.
 */
package com.valtatix.alarmstreamer;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtatix.domain.models.Alarm;

/**
 * broadcast alarm events to app if app is running
 */
public class AlarmEventBroadcaster {

    public static final String ACTION_ON_ALARM_UPDATE = "com.valtatix.alarmstreamer.action.ON_ALARM_UPDATE";
    public static final String ACTION_ON_ALARM_DISMISS = "com.valtatix.alarmstreamer.action.ON_ALARM_DISMISS";
    public static final String ACTION_ON_ALARM_SNOOZE = "com.valtatix.alarmstreamer.action.ON_ALARM_SNOOZE";
    /**
     * Listeners read the alarm id under this key. The Alarm object itself is not sent, so a
     * receiver has to look the alarm up again to see its current state.
     */
    public static final String EXTRA_ALARM_ID = "EXTRA_ALARM_ID";

    /**
     * send broadcast to alarm updating component
     */
    public static void update(Context alarmChangingComponent, Alarm alarm) {
        Intent broadcast = new Intent(ACTION_ON_ALARM_UPDATE);
        broadcast.putExtra(EXTRA_ALARM_ID, alarm.id());
        broadcastIntent(alarmChangingComponent, broadcast);
    }

    public static void dismiss(Context broadcastingDismissed, Alarm dismissed) {
        Intent broadcast = new Intent(ACTION_ON_ALARM_DISMISS);
        broadcast.putExtra(EXTRA_ALARM_ID, dismissed.id());
        broadcastIntent(broadcastingDismissed, broadcast);
    }

    public static void snooze(Context broadcastingSnoozed, Alarm snoozed) {
        Intent broadcast = new Intent(ACTION_ON_ALARM_SNOOZE);
        broadcast.putExtra(EXTRA_ALARM_ID, snoozed.id());
        broadcastIntent(broadcastingSnoozed, broadcast);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered with it in this process; when
     * none are registered, the intent is dropped.
     */
    private static void broadcastIntent(Context broadcaster, Intent intent) {
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(broadcaster);
        localBroadcastMgr.sendBroadcast(intent);
    }
}
