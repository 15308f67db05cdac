/*
 * Extends the ringing screen to report to the service how long it took from creation until a track
 * was displayed, passing both timestamps.
 */
package com.valtatix.alarmstreamer.ui;

import android.os.Bundle;

import com.valtatix.alarmstreamer.AlarmRingtonePlayerService;

import java.util.Calendar;

public class ReportingAlarmRingtonePlayerActivity extends AlarmRingtonePlayerActivity {

    private long mCreatedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate, so window and UI setup happen before the start timestamp.
        mCreatedAt = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void logOnDisplayTrack() {
        AlarmRingtonePlayerService service = getService();
        // The report is skipped when the service is not bound, for example before the connection
        // arrives or after onStop.
        if (service != null && getServiceBound()) {
            service.reportOnDeezerPlayerActivityDisplayTrack(
                    mCreatedAt,
                    Calendar.getInstance().getTimeInMillis()
            );
        }
    }
}
