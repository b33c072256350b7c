/*
 * Declares the single call that hands the info step its four texts and the B2B domain; it runs
 * once and is not replayed.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface RegistrationInfoView extends MvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showInfo(String titleText, String buttonText, String infoText, String howDoYouUseItText, String b2bDomain);
}
