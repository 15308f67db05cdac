/*
 * Exposes the repository's live alarm list to AlarmsActivity, wrapping each Alarm in an
 * AlarmWithTimeFormat. Transformations.map reruns the conversion every time the repository's
 * LiveData emits, so each emission yields a new list.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.app.Application;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.alarms.models.AlarmWithTimeFormat;
import com.valtatix.domain.models.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmsViewModel extends AndroidViewModel {

    private LiveData<List<AlarmWithTimeFormat>> mAlarms;

    public AlarmsViewModel(@NonNull Application application) {
        super(application);

        mAlarms = Transformations.map(AlarmRepository.allLive(), (List<Alarm> alarms) -> {
            List<AlarmWithTimeFormat> alarmsWithTimeFormat = new ArrayList<>();
            // The 24-hour setting is read once per emission from the application context, so a
            // change to it shows up with the next list the repository emits.
            boolean is24HourFormat = DateFormat.is24HourFormat(getApplication());
            for (Alarm alarm : alarms) {
                alarmsWithTimeFormat.add(new AlarmWithTimeFormat(alarm, is24HourFormat));
            }
            return alarmsWithTimeFormat;
        });
    }

    LiveData<List<AlarmWithTimeFormat>> getAlarms() {
        return mAlarms;
    }
}
