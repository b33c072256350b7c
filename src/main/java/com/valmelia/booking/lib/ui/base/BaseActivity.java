package com.valmelia.booking.lib.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.arellomobile.mvp.MvpAppCompatActivity;

import roboguice.RoboGuice;

/**
 * Base of the screens: its @Inject fields are filled before the presenters are created.
 */
public abstract class BaseActivity extends MvpAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getOrCreateBaseApplicationInjector(getApplication()).injectMembers(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The toolbar's up arrow does what Back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog under its class name, in place of one of the same class.
     */
    public void showDialog(DialogFragment dialog) {
        dismissDialog(dialog.getClass());
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(dialogClass.getName());
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
