package com.valmelia.booking.lib.ui.dialogs;

import android.support.v4.app.Fragment;

import com.valmelia.booking.lib.utils.rx.Transformers;

import rx.Observable;

/**
 * A fragment shown over the whole content area, as a dialog that the screen adds and removes.
 */
public abstract class EchoTransparentFragment extends Fragment {

    /**
     * Removes this fragment from its screen.
     */
    public void closeDialog() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    protected <T> Observable.Transformer<T, T> singleAction() {
        return Transformers.applySingleClick();
    }
}
