/*
 * Non-cancelable alert dialog explaining why a permission is needed, forwarding its positive and
 * negative taps to the attaching context through Callbacks.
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

public class RequestPermissionRationaleDialog extends DialogFragment {

  private Callbacks mCallbacks;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException unless the host context implements Callbacks.
    mCallbacks = (Callbacks) context;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.request_permission_rationale_dialog_message));
    builder.setPositiveButton(R.string.request_permission_rationale_dialog_positive_button,
        ((dialog, which) -> {
          // The null check covers a tap that arrives before onAttach has run.
          if (mCallbacks != null) {
            mCallbacks.onRequestPermissionRationaleDialogPositiveButtonClick(dialog);
          }
        }));
    builder.setNegativeButton(R.string.request_permission_rationale_dialog_negative_button,
        ((dialog, which) -> {
          if (mCallbacks != null) {
            mCallbacks.onRequestPermissionRationaleDialogNegativeButtonClick(dialog);
          }
        }));
    // With cancel disabled, only the two buttons close the dialog, so the host always gets one of
    // the callbacks.
    setCancelable(false);
    return builder.create();
  }

  public interface Callbacks {
    void onRequestPermissionRationaleDialogPositiveButtonClick(DialogInterface dialog);
    void onRequestPermissionRationaleDialogNegativeButtonClick(DialogInterface dialog);
  }

}
