/*
 * A dialog whose whole view is a ProgressBar. createProgressDialog makes it non-cancelable, so it
 * stays up until code dismisses it, for example through BaseActivity.dismissDialog with this
 * class.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Shown while a call to the server runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment createProgressDialog() {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        // With this off, Back and touches outside do not close it; only a dismiss from code does.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(getContext());
    }
}
