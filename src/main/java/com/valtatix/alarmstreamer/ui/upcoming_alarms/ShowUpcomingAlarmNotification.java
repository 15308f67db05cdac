/*
 * Posts the upcoming alarm notification for one alarm, plus a group summary. call sets up the
 * channel, posts the alarm's notification with the alarm id as tag and id 1, and then, on API 24
 * and later, posts an untagged summary with id 2. UpcomingAlarmNotificationManager cancels by that
 * same tag, id and summary id, so these numbers must stay in step across both classes. The body
 * text is the alarm's weekday and time, in the device's 12- or 24-hour style.
 */
package com.valtatix.alarmstreamer.ui.upcoming_alarms;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.ui.notifications.CreateUpcomingAlarmsChannel;
import com.valtatix.alarmstreamer.ui.pending_intents.AlarmsActivityPendingIntentBuilder;
import com.valtatix.alarmstreamer.ui.pending_intents.UpcomingAlarmNotificationActionReceiverPendingIntentBuilder;
import com.valtatix.domain.models.Alarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

class ShowUpcomingAlarmNotification {

    /**
     * The per-alarm notifications and the summary share this key, so the system bundles them under
     * the summary.
     */
    private static final String GROUP = "com.valtatix.alarmstreamer.group.UPCOMING_ALARMS";

    private Context mContext;
    private NotificationManagerCompat mManager;

    ShowUpcomingAlarmNotification(Context context) {
        mContext = context;
        mManager = NotificationManagerCompat.from(mContext);
    }

    void call(Alarm alarm) {
        // The channel is set up before every post. Both builders below post to the
        // "upcoming_alarms" channel id.
        CreateUpcomingAlarmsChannel.call(mContext, mManager);

        // The tag keeps each alarm's notification separate even though all of them use id 1.
        // Posting again for the same alarm replaces its notification instead of adding another.
        mManager.notify(alarm.id(), 1, buildNotification(mContext, alarm));

        updateSummary();
    }

    private Notification buildNotification(Context context, Alarm alarm) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "upcoming_alarms")
                .setSmallIcon(R.drawable.ic_alarm_24dp)
                .setColor(ContextCompat.getColor(context, R.color.color_accent))
                .setShowWhen(false)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setGroup(GROUP)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(context.getString(R.string.upcoming_alarm_notification_title))
                .setContentText(getAlarmDateString(context, alarm));

        // Tapping the notification opens the alarms list, not anything specific to this alarm.
        PendingIntent alarmsActivity = AlarmsActivityPendingIntentBuilder.call(context);
        builder.setContentIntent(alarmsActivity);

        PendingIntent dismissUpcoming =
                UpcomingAlarmNotificationActionReceiverPendingIntentBuilder.buildDismiss(
                        context, alarm.id());
        String dismiss = context.getString(R.string.alarm_notification_dismiss_button_title);
        builder.addAction(R.drawable.ic_alarm_dismiss_24dp, dismiss, dismissUpcoming);

        return builder.build();
    }

    private void updateSummary() {
        // The summary is posted only from API 24 (N) on, so earlier versions show the
        // notifications without a summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // The summary has no text of its own. Posting id 2 again only replaces the existing
        // summary, so showing several alarms keeps a single summary.
        mManager.notify(2, buildSummaryNotification(mContext));
    }

    private Notification buildSummaryNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "upcoming_alarms")
                .setSmallIcon(R.drawable.ic_alarm_24dp)
                .setColor(ContextCompat.getColor(context, R.color.color_accent))
                .setShowWhen(false)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setGroup(GROUP)
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return builder.build();
    }

    private String getAlarmDateString(Context context, Alarm alarm) {
        Calendar calendar = AlarmUtil.buildCalendarFromExecutionTime(alarm.executionTime());

        String pattern;
        if (DateFormat.is24HourFormat(context)) {
            // Example: 07:30 on a Tuesday becomes "Tue 07:30" here and "Tue 7:30 AM" in the
            // 12-hour branch. Locale.US keeps the weekday and AM/PM in English whatever the device
            // language.
            pattern = "EEE HH:mm";
        } else {
            pattern = "EEE h:mm a";
        }

        java.text.DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTimeInMillis());
    }
}
