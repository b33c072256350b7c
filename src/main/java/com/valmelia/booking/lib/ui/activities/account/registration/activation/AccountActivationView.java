/*
 * Declares the activation screen's message and sub-message, six visibility switches, and a jump to
 * the login screen that carries the link's email and password.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The screen's texts and which options it offers; the last call of each is kept.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface AccountActivationView extends MvpView {

    void showMessage(String message);

    void showSubMessage(String subMessage);

    void setBackButtonVisible(boolean visible);

    void setResendLinkButtonVisible(boolean visible);

    void setContinueButtonVisible(boolean visible);

    void setAccountTypesButtonVisible(boolean visible);

    void setLinkOptionsVisible(boolean visible);

    void setReLoginOptionsVisible(boolean visible);

    /**
     * This runs once, so a recreated screen does not open the login screen again.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showLoginScreen(String email, String password);
}
