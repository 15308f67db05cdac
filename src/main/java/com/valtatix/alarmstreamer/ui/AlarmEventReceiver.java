/*
 * Turns local broadcasts about an alarm being dismissed, snoozed or updated into calls on a
 * Callbacks object. The constructor builds a single BroadcastReceiver. register subscribes that
 * receiver to the three actions through LocalBroadcastManager, and unregister removes it again. A
 * broadcast with an empty action or an empty alarm id extra is dropped before dispatch, and any
 * other action is ignored.
 */
package com.valtatix.alarmstreamer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AlarmEventReceiver {

    private BroadcastReceiver mBroadcastReceiver;

    public AlarmEventReceiver(final Callbacks callbacks) {
        // One receiver instance backs all three action registrations, so the single
        // unregisterReceiver call in unregister removes every one of them.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                // The id is checked before the switch, so no callback is ever invoked with a null
                // or empty alarm id.
                String alarmId = intent.getStringExtra("EXTRA_ALARM_ID");
                if (TextUtils.isEmpty(alarmId)) {
                    return;
                }

                switch (action) {
                    case "com.valtatix.alarmstreamer.action.ON_ALARM_DISMISS":
                        callbacks.onAlarmDismiss(alarmId);
                        break;
                    case "com.valtatix.alarmstreamer.action.ON_ALARM_SNOOZE":
                        callbacks.onAlarmSnooze(alarmId);
                        break;
                    case "com.valtatix.alarmstreamer.action.ON_ALARM_UPDATE":
                        callbacks.onAlarmUpdate(alarmId);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void register(Context context) {
        register(context, "com.valtatix.alarmstreamer.action.ON_ALARM_DISMISS");
        register(context, "com.valtatix.alarmstreamer.action.ON_ALARM_SNOOZE");
        register(context, "com.valtatix.alarmstreamer.action.ON_ALARM_UPDATE");
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Each action is registered with its own IntentFilter on the same receiver, and register must
     * be matched by unregister on a context for the same process.
     */
    private void register(Context context, String action) {
        IntentFilter intentFilter = new IntentFilter(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mBroadcastReceiver, intentFilter);
    }

    public interface Callbacks {
        void onAlarmDismiss(String alarmId);
        void onAlarmSnooze(String alarmId);
        void onAlarmUpdate(String alarmId);
    }
}
