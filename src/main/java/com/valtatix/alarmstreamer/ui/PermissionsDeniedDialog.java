/*
 * Alert dialog with two buttons that forwards each tap to the attaching context through Callbacks.
 */
package com.valtatix.alarmstreamer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtatix.alarmstreamer.R;

/**
 * The dialog shown to the user after permissions have been denied.
 * <p>
 * The button clicks are forwarded to the {@link Callbacks} implemented by the attached context.
 */
public class PermissionsDeniedDialog extends DialogFragment {

  private Callbacks mCallbacks;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the host does not implement Callbacks, so every host
    // must implement it.
    mCallbacks = (Callbacks) context;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.permissions_denied_dialog_message));
    builder.setPositiveButton(R.string.permissions_denied_dialog_positive_button,
        ((dialog, which) -> {
          // The null check covers a click that arrives before onAttach has set the callbacks.
          if (mCallbacks != null) {
            mCallbacks.onPermissionsDeniedDialogPositiveButtonClick(dialog);
          }
        }));
    builder.setNegativeButton(R.string.permissions_denied_dialog_negative_button,
        ((dialog, which) -> {
          if (mCallbacks != null) {
            mCallbacks.onPermissionsDeniedDialogNegativeButtonClick(dialog);
          }
        }));
    // Back presses and outside touches cannot close the dialog, so the host always learns the
    // user's choice through one of the two callbacks.
    setCancelable(false);
    return builder.create();
  }

  public interface Callbacks {
    void onPermissionsDeniedDialogPositiveButtonClick(DialogInterface dialog);
    void onPermissionsDeniedDialogNegativeButtonClick(DialogInterface dialog);
  }

}
