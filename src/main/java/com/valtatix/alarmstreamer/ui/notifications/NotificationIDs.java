/*
 * Distinct notification IDs, so posting with one ID only replaces that notification.
 */
package com.valtatix.alarmstreamer.ui.notifications;

public class NotificationIDs {
    public static final int UPCOMING_ALARM_NOTIFICATION_ID = 1;
    public static final int UPCOMING_ALARM_SUMMARY_NOTIFICATION_ID = 2;
    public static final int ALARM_NOTIFICATION_ID = 3;
}
