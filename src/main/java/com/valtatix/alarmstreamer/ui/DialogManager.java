package com.valtatix.alarmstreamer.ui;

import androidx.fragment.app.DialogFragment;

/**
 * The interface by which a UI component can manage {@link DialogFragment}.
 */
public interface DialogManager {

  /**
   * Shows a dialog with the given tag.
   *
   * @param dialogFragment the {@link DialogFragment} to add and show
   * @param tag            the tag of the dialog
   */
  void showCustomDialog(DialogFragment dialogFragment, String tag);

  /**
   * Dismisses a dialog with the given tag.
   *
   * @param tag the tag given on this dialog creation
   */
  void dismissCustomDialog(String tag);

}
