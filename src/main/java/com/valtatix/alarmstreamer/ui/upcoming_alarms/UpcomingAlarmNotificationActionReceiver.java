/*
 * Handles the Dismiss button on an upcoming alarm notification. It reloads the alarm by the
 * ALARM_ID extra and checks that the intent's action is the dismiss action for that same alarm. It
 * then passes the alarm to UpcomingAlarmActionApplication.dismiss. An intent with no matching
 * alarm or any other action is ignored silently.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtatix.alarmstreamer.application.UpcomingAlarmActionApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.domain.models.Alarm;

public class UpcomingAlarmNotificationActionReceiver extends BroadcastReceiver {

    private static final String TAG = UpcomingAlarmNotificationActionReceiver.class.getSimpleName();

    public static final String ACTION_DISMISS_UPCOMING = "com.valtatix.alarmstreameraction.DISMISS_UPCOMING";
    public static final String EXTRA_ALARM_ID = "ALARM_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Receiving upcoming alarm notification action intent...");

        if (intent == null) {
            return;
        }

        Alarm alarm = AlarmRepository.getById(intent.getStringExtra(EXTRA_ALARM_ID));
        if (alarm == null) {
            return;
        }

        Action action = Action.from(intent.getAction());
        if (action.isDismissUpcoming(alarm)) {
            handleDismiss(context, alarm);
        }
    }

    private void handleDismiss(Context context, Alarm alarm) {
        UpcomingAlarmActionApplication.dismiss(context, alarm);
    }

    /**
     * Wraps the raw action string. Because the match includes the id suffix, an intent with one
     * alarm's id in the extra and another's in the action is ignored.
     */
    private static class Action {

        private String mAction;

        static Action from(String action) {
            return new Action(action);
        }

        private Action(String action) {
            mAction = action;
        }

        boolean isDismissUpcoming(Alarm alarm) {
            // Calling equals on the built string means a null action simply returns false.
            return (ACTION_DISMISS_UPCOMING + "-" + alarm.id()).equals(mAction);
        }
    }
}
