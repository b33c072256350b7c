/*
 * Declares the phone step's screen. The chosen country code and the prompt or error text keep
 * their last value for a recreated view. The checked number, the code selector and the prefilled
 * national number are each sent once.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.model.CountryCode;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface PhoneView extends MvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPhoneChecked(String phoneNumber);

    void showCountryCode(CountryCode countryCode);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openCountryCodeSelector(CountryCode countryCode);

    void showEnterPhoneText(String text);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showNationalNumber(String nationalNumber);

    void makeAction();
}
