/*
 * Checks that the same reported error goes to a different sink depending on whether the user is
 * unlocked. One alarm is added and every execution time is wiped. The upcoming-alarm broadcast is
 * then sent twice, first with the user locked and then unlocked, and after each send the log lines
 * under the two reporter tags are compared. logs flattens each log item into its message plus the
 * throwable's message, so both the key lines and the recorded exception can be matched as plain
 * strings.
 */
package com.valtatix.alarmstreamer.crash_reporting;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void reportsGoToLogcatBeforeUnlockElseToCrashlytics() {
        Application app = RuntimeEnvironment.getApplication();
        // An upcoming notice fires for an alarm that no longer has a time: that is reported.
        String alarmId = AlarmsApplication.add(app, 7, 0);
        // This deletes the time of every stored alarm, not only this one; the single alarm is why
        // both reports carry a count of 1.
        AlarmRepository.deleteAllExecutionTimes();
        Intent upcoming = new Intent(app, UpcomingAlarmReceiver.class)
                .setAction(UpcomingAlarmReceiver.ACTION_SHOW_NOTIFICATION)
                .putExtra(UpcomingAlarmReceiver.EXTRA_ALARM_ID, alarmId);

        // The locked run comes first: before unlock, reports must stay in logcat and nothing may
        // reach the Crashlytics tag.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        app.sendBroadcast(upcoming);
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("LogcatCrashReporter").contains("Alarm count: 1"));
        assertTrue(logs("LogcatCrashReporter").contains("Error occurred: No execution time."));
        assertEquals(0, logs("FirebaseCrashlytics").size());

        // The unlocked run resends the same intent; the logcat lines from the locked run remain,
        // and only the Crashlytics tag is checked from here on.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        app.sendBroadcast(upcoming);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("FirebaseCrashlytics").contains("Key Alarm count: 1"));
        assertTrue(logs("FirebaseCrashlytics").contains("Recorded exception: No execution time."));
    }

    /** Each log line of the tag, followed by ": " and its throwable's message when it has one. */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A log item without a throwable keeps its message alone; for example, msg "Recorded
            // exception" with an exception message "No execution time." becomes "Recorded
            // exception: No execution time."
            lines.add(item.throwable == null ? item.msg : item.msg + ": " + item.throwable.getMessage());
        }
        return lines;
    }
}
