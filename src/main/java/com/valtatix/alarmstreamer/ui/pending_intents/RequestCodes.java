package com.valtatix.alarmstreamer.ui.pending_intents;

/**
 * Anything using pending intents should keep any request codes here,
 * so they're kept unique.
 */
class RequestCodes {
    /**
     * One code serves every alarm of a builder. Alarms are told apart by the id in the action.
     */
    static final int ALARMS_ACTIVITY = 0;
    static final int UPCOMING_ALARM_RECEIVER = 1;
    static final int UPCOMING_ALARM_NOTIFICATION_ACTION_RECEIVER = 2;
    static final int ALARM_RECEIVER = 3;
    static final int REPORTING_ALARM_RINGTONE_PLAYER_ACTIVITY = 4;
    static final int ALARM_RINGTONE_PLAYER_ACTIVITY = 5;
    static final int ALARM_NOTIFICATION_ACTION_RECEIVER = 6;
}
