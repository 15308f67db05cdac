/*
 * Opens the platform time picker either for a new alarm or to change an existing one, chosen by
 * the editing flag in the arguments. newInstance stores the flag, alarm id and time, and onCreate
 * copies them into fields. onCreateDialog seeds the picker from those fields, and onTimeSet,
 * called by the picker on confirmation, routes the chosen time to one of two host callbacks. The
 * host is taken in onAttach and cleared in onDetach, so a time set after detaching is dropped.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener{
    private static final String EDITING_KEY = "EDITING";
    private static final String ALARM_ID_KEY = "ALARM_ID";
    private static final String HOUR_OF_DAY_KEY = "HOUR_OF_DAY";
    private static final String MINUTE_KEY = "MINUTE";

    private boolean mEditing;
    private String mAlarmId;
    private int mHourOfDay;
    private int mMinute;

    private Callbacks mCallbacks;

    /**
     * onAlarmTimeSelected serves the creating case and carries no id; onAlarmTimeUpdated serves
     * the editing case and names the alarm to change.
     */
    interface Callbacks {
        void onAlarmTimeSelected(int hourOfDay, int minute);
        void onAlarmTimeUpdated(String alarmId, int hourOfDay, int minute);
    }

    static TimePickerFragment newInstance(boolean editing,
                                          String alarmId,
                                          int hourOfDay,
                                          int minute) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();

        Bundle args = new Bundle();
        args.putBoolean(EDITING_KEY, editing);
        args.putString(ALARM_ID_KEY, alarmId);
        args.putInt(HOUR_OF_DAY_KEY, hourOfDay);
        args.putInt(MINUTE_KEY, minute);
        timePickerFragment.setArguments(args);

        return timePickerFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Rethrowing puts the host in the message, so a host missing the Callbacks implementation
        // is easy to trace.
        try {
            mCallbacks = (Callbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Missing keys fall back to not editing and -1 for hour and minute; the same values apply
        // when there are no arguments at all, and the id is then empty.
        if (args != null) {
            mEditing = args.getBoolean(EDITING_KEY, false);
            mAlarmId = args.getString(ALARM_ID_KEY);
            mHourOfDay = args.getInt(HOUR_OF_DAY_KEY, -1);
            mMinute = args.getInt(MINUTE_KEY, -1);
        } else {
            mEditing = false;
            mAlarmId = "";
            mHourOfDay = -1;
            mMinute = -1;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int hour;
        int minute;

        // Editing starts at the alarm's stored time, while creating starts at the current local
        // time, for example 07:45 if the picker opens then.
        if (mEditing) {
            hour = mHourOfDay;
            minute = mMinute;
        } else {
            final Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(
                getActivity(),
                this,
                hour,
                minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The null check covers a picker confirmation that arrives after onDetach has cleared the
        // host.
        if (mCallbacks != null) {
            if (mEditing) {
                mCallbacks.onAlarmTimeUpdated(mAlarmId, hour, minute);
            } else {
                mCallbacks.onAlarmTimeSelected(hour, minute);
            }
        }
    }
}
