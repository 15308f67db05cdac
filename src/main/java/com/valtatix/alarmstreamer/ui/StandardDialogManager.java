package com.valtatix.alarmstreamer.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and dismisses dialog fragments by tag. Each call does nothing when the tagged dialog is
 * already in the requested state.
 */
public class StandardDialogManager implements DialogManager {

    private FragmentManager mFragmentManager;

    public StandardDialogManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    // DialogManager

    @Override
    public void showCustomDialog(DialogFragment dialog, String tag) {
        if (!customDialogIsShowing(tag)) {
            dialog.show(mFragmentManager, tag);
        }
    }

    @Override
    public void dismissCustomDialog(String tag) {
        // A tagged fragment is dismissed even while its dialog is hidden or not created yet, so it
        // does not come back when the activity resumes.
        DialogFragment dialog = (DialogFragment) mFragmentManager.findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * A tagged fragment counts as showing only if its dialog exists and is visible. A fragment
     * without a live dialog does not block a new one.
     */
    private boolean customDialogIsShowing(String tag) {
        DialogFragment dialog = (DialogFragment) mFragmentManager.findFragmentByTag(tag);
        return (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}
