/*
 * Declares the commands a registration-finish screen receives: show or hide progress, report an
 * error, and move on to the pickup screen, none of them replayed to a re-attached view.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;

/**
 * One-shot commands; the dialogs they show survive on their own.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface RegistrationFinishView extends MvpView {

    void showProgress();

    void hideProgress();

    void showError(BookingException e);

    void openPickupScreen();
}
