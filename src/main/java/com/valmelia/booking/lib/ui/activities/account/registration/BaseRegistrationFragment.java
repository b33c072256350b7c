/*
 * Common base for registration fragments: it injects members through the application's RoboGuice
 * injector and shows the view's info message in a dialog.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.valmelia.booking.lib.ui.base.BaseActivity;

import roboguice.RoboGuice;

public abstract class BaseRegistrationFragment extends MvpAppCompatFragment implements RegistrationInfoView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are already set when the
        // parent's onCreate runs.
        RoboGuice.getOrCreateBaseApplicationInjector(getActivity().getApplication()).injectMembers(this);
        super.onCreate(savedInstanceState);
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void showInfo(String titleText, String buttonText, String infoText, String howDoYouUseItText, String b2bDomain) {
        // The info and how-to texts are joined with a blank line, and the button has no listener,
        // so it only closes the dialog.
        new AlertDialog.Builder(getContext()).setTitle(titleText).setMessage(infoText + "\n\n" + howDoYouUseItText)
                .setPositiveButton(buttonText, null).show();
    }
}
