/*
 * Shows a single-choice list of ringtone options for one alarm and reports the tapped option back
 * to the hosting context. newInstance packs the alarm id and preselected index into the fragment
 * arguments, onCreate reads them back into fields, and onCreateDialog builds the list from those
 * fields. Because the arguments survive recreation of the fragment, onCreate restores the fields
 * each time it runs. A tap calls the listener with the alarm id and the tapped index, then
 * dismisses the dialog.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtatix.alarmstreamer.R;

public class ChooseAlarmRingtoneDialog extends DialogFragment {
    private static final String ALARM_ID_KEY = "ALARM_ID";
    private static final String SELECTED_ITEM_INDEX_KEY = "SELECTED_ITEM_INDEX";

    private ChooseAlarmRingtoneListener mListener;

    private String mAlarmId;
    private int mSelectedItemIndex;

    /**
     * Values travel through the arguments Bundle rather than constructor parameters, so the
     * framework can rebuild the fragment with them after a configuration change.
     */
    static ChooseAlarmRingtoneDialog newInstance(String alarmId, int selectedItemIndex) {
        ChooseAlarmRingtoneDialog dialog = new ChooseAlarmRingtoneDialog();

        Bundle arguments = new Bundle();
        arguments.putString(ALARM_ID_KEY, alarmId);
        arguments.putInt(SELECTED_ITEM_INDEX_KEY, selectedItemIndex);

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement ChooseAlarmRingtoneListener; any other context makes
        // this cast throw ClassCastException during attach.
        mListener = (ChooseAlarmRingtoneListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extractors fall back when there are no arguments: an empty alarm id and index -1,
        // which leaves no item checked in the list.
        Bundle arguments = getArguments();
        mAlarmId = extractAlarmId(arguments);
        mSelectedItemIndex = extractSelectedItemIndex(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.choose_alarm_ringtone_dialog_title);

        builder.setSingleChoiceItems(R.array.choose_alarm_ringtone_dialog_choices,
                mSelectedItemIndex,
                (dialog, which) -> {
                    // which is the zero-based position in the choices array, so the listener has
                    // to interpret it in the same order as that array.
                    mListener.onAlarmRingtoneChoiceClick(mAlarmId, which);
                    dialog.dismiss();
                });

        builder.setNegativeButton(R.string.choose_alarm_ringtone_dialog_negative_button,
                (dialog, which) -> dialog.dismiss());

        return builder.create();
    }

    private String extractAlarmId(@Nullable Bundle arguments) {
        return arguments != null ? arguments.getString(ALARM_ID_KEY) : "";
    }

    private int extractSelectedItemIndex(@Nullable Bundle arguments) {
        return arguments != null ? arguments.getInt(SELECTED_ITEM_INDEX_KEY) : -1;
    }

    interface ChooseAlarmRingtoneListener {
        void onAlarmRingtoneChoiceClick(String alarmId, int itemIndex);
    }
}
