/*
 * Asks the user to confirm an action, showing a message passed in through the fragment arguments.
 * newInstance stores the message and onAttach takes the host context as the Callbacks receiver.
 * onCreateDialog then builds an alert whose positive button hands the dialog to that receiver,
 * while the negative button only dismisses.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtatix.alarmstreamer.R;

public class ConfirmationDialog extends DialogFragment {
    private static final String MESSAGE_KEY = "MESSAGE";

    private Callbacks mCallbacks;

    static ConfirmationDialog newInstance(String message) {
        ConfirmationDialog dialog = new ConfirmationDialog();

        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_KEY, message);

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement Callbacks; otherwise this cast throws
        // ClassCastException.
        mCallbacks = (Callbacks) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        // The message is read from the arguments each time the dialog is built; with no arguments
        // the dialog shows an empty string.
        builder.setMessage(extractMessage(getArguments()));

        builder.setPositiveButton(R.string.confirmation_dialog_positive_button,
                (dialog, which) -> {
                    // The receiver gets the DialogInterface itself, so it can act on the dialog as
                    // part of handling the confirmation.
                    if (mCallbacks != null) {
                        mCallbacks.onConfirmationDialogPositiveButtonClick(dialog);
                    }
                });

        builder.setNegativeButton(R.string.confirmation_dialog_negative_button,
                (dialog, which) -> dialog.dismiss());

        return builder.create();
    }

    private String extractMessage(@Nullable Bundle arguments) {
        return arguments != null ? arguments.getString(MESSAGE_KEY) : "";
    }

    interface Callbacks {
        void onConfirmationDialogPositiveButtonClick(DialogInterface dialog);
    }
}
