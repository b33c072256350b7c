package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;

/** Tells what the step is for as it opens; the B2B domain is the setting "b2b_domain". */
@InjectViewState
public class RegistrationInfoPresenter extends MvpPresenter<RegistrationInfoView> {

    @Override
    protected void onFirstViewAttach() {
        String[] info = BookingApplication.getInstance().getResources().getStringArray(R.array.registration_info);
        getViewState().showInfo(info[0], info[1], info[2], info[3], Configuration.getInstance().getString("b2b_domain", ""));
    }
}
