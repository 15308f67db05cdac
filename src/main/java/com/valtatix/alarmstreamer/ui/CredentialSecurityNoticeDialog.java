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
 * The notice shown before the first sign-in: the user signs in on Deezer's own page, and the app
 * never sees the password.
 * <p>
 * The button click is forwarded to the {@link Callbacks} implemented by the attached context.
 */
public class CredentialSecurityNoticeDialog extends DialogFragment {

  /**
   * Set from the host context, which must implement Callbacks.
   */
  private Callbacks mCallbacks;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // A host that does not implement Callbacks throws ClassCastException here at attach time.
    mCallbacks = (Callbacks) context;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.credential_security_notice_dialog_message));
    builder.setPositiveButton(R.string.credential_security_notice_dialog_positive_button,
        ((dialog, which) -> {
          // Clicks are dropped if no callbacks are set.
          if (mCallbacks != null) {
            mCallbacks.onCredentialSecurityNoticeDialogPositiveButtonClick(dialog);
          }
        }));
    // Not cancelable, so only accepting the notice goes on.
    setCancelable(false);
    return builder.create();
  }

  public interface Callbacks {
    void onCredentialSecurityNoticeDialogPositiveButtonClick(DialogInterface dialog);
  }

}
