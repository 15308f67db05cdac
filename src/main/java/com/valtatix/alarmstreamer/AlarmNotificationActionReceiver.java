/*
 * Handles taps on alarm notification actions. The intent's alarm id extra is looked up in
 * AlarmRepository, and an unknown id ends the call. The action string is then matched against the
 * dismiss and snooze actions suffixed with that same id. A match routes to AlarmActionApplication,
 * after which the alarm is read back and passed to the matching notifier.
 */
package com.valtatix.alarmstreamer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtatix.alarmstreamer.application.AlarmActionApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.alarm_change.AlarmDismissedNotifier;
import com.valtatix.alarmstreamer.ui.alarm_change.AlarmSnoozingNotifier;
import com.valtatix.domain.models.Alarm;

public class AlarmNotificationActionReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmNotificationActionReceiver.class.getSimpleName();
    public static final String ACTION_DISMISS_CURRENT = "com.valtatix.alarmstreamer.action.DISMISS_CURRENT";
    public static final String ACTION_SNOOZE = "com.valtatix.alarmstreamer.action.SNOOZE";
    public static final String EXTRA_ALARM_ID = "ALARM_ID";

    /**
     * Lint's LongLogTag check is suppressed because TAG is the 31-character class name, over the
     * 23-character limit that check enforces.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Receiving alarm notification action intent...");

        if (intent == null) {
            return;
        }

        Alarm theAlarm = AlarmRepository.getById(intent.getStringExtra(EXTRA_ALARM_ID));
        if (theAlarm == null) {
            return;
        }

        // The action must carry the alarm id, e.g. "com.valtatix.alarmstreamer.action.SNOOZE-42" for
        // alarm "42". An action naming another alarm, or no id, matches neither branch and is
        // ignored.
        Action theAction = Action.from(intent.getAction());
        if (theAction.isDismissCurrent(theAlarm)) {
            handleDismiss(context, theAlarm);
        } else if (theAction.isSnooze(theAlarm)) {
            handleSnooze(context, theAlarm);
        }
    }

    private void handleDismiss(Context handlerContext, Alarm toDismiss) {
        AlarmActionApplication.dismiss(handlerContext, toDismiss);
        // The alarm is read again rather than reused because dismiss has just stored a new
        // execution time, so the notifier gets the stored state.
        AlarmDismissedNotifier.call(handlerContext, AlarmRepository.getById(toDismiss.id()));
    }

    private void handleSnooze(Context handlerContext, Alarm inSnooze) {
        AlarmActionApplication.snooze(handlerContext, inSnooze);
        // The alarm is read again after snoozing so the notifier sees the snoozed execution time
        // written by AlarmActionApplication.snooze.
        AlarmSnoozingNotifier.call(handlerContext, AlarmRepository.getById(inSnooze.id()));
    }

    /**
     * Wraps the raw action so each check can rebuild the expected "<action>-<id>" string. A null
     * action equals nothing, so it matches no branch.
     */
    private static class Action {

        private String mAction;

        static Action from(String action) {
            return new Action(action);
        }

        private Action(String action) {
            mAction = action;
        }

        boolean isDismissCurrent(Alarm alarm) {
            return (ACTION_DISMISS_CURRENT + "-" + alarm.id()).equals(mAction);
        }

        boolean isSnooze(Alarm alarm) {
            return (ACTION_SNOOZE + "-" + alarm.id()).equals(mAction);
        }
    }
}
