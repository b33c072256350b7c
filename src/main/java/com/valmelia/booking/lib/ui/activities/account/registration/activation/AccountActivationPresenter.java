/*
 * Drives the account-activation screen in two states. setEmail covers the state where the link was
 * only sent, and onLoginDataReceived covers the state where the link's login data has arrived.
 * init must come first, because both of these methods use the login manager and the finish
 * presenter it stores. The email and password fields are filled only by onLoginDataReceived and
 * are read back by logInNewAccount. The enter methods then hand off to the finish presenter, with
 * or without a profile set first.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFinishPresenter;

/**
 * Says where the activation link went; with the link's login data it signs that account in and
 * offers the profiles. Calls, progress and errors go through the registration-finish presenter.
 */
@InjectViewState
public class AccountActivationPresenter extends MvpPresenter<AccountActivationView> {

    /**
     * Owns the login call, progress, errors and entering the app; it is set only by init.
     */
    private RegistrationFinishPresenter finishPresenter;
    private LoginManager loginManager;
    /**
     * The link's login data is kept here only for logInNewAccount. Both fields stay null until
     * onLoginDataReceived runs.
     */
    private String email;
    private String password;

    public void init(RegistrationFinishPresenter finishPresenter, LoginManager loginManager) {
        this.finishPresenter = finishPresenter;
        this.loginManager = loginManager;
    }

    /**
     * Continue needs the password the registration stored for this email.
     */
    public void setEmail(String email) {
        // This is null when no registration password is stored for the email. It is still passed
        // on, and the null only hides Continue.
        String password = loginManager.getRegistrationPassword(email);
        finishPresenter.setCredentials(email, password);
        show(getString(R.string.activation_link_sent, email), getString(R.string.activation_open_link));
        getViewState().setContinueButtonVisible(password != null);
    }

    /**
     * While another account is signed in, asks first whether to log in to the link's one.
     */
    public void onLoginDataReceived(String accountNumber, String email, String password) {
        this.email = email;
        this.password = password;
        finishPresenter.setCredentials(email, password);
        // The link has already arrived, so resending it is no longer offered and Continue becomes
        // available.
        getViewState().setResendLinkButtonVisible(false);
        getViewState().setContinueButtonVisible(true);
        User user = loginManager.getCurrentUser();
        // user is read only after hasCorrectAuthInfo() passes. For example, while signed in as
        // account 100, a link for 200 asks first, whereas a link for 100, or no valid session,
        // logs in straight away.
        if (loginManager.hasCorrectAuthInfo() && !accountNumber.equals(user.getAccountNumber())) {
            show(getString(R.string.activation_signed_in_as, user.getEmail()), getString(R.string.activation_log_in_new, email));
            showOptions(false);
        } else {
            // The profile choice is set up only inside the callback handed to the finish presenter
            // together with the login call.
            finishPresenter.run(loginManager.login(email, password), () -> {
                show(getString(R.string.activation_done), getString(R.string.activation_choose_profile));
                showOptions(true);
            });
        }
    }

    private void show(String message, String subMessage) {
        getViewState().showMessage(message);
        getViewState().showSubMessage(subMessage);
    }

    /**
     * true shows the profile buttons and false shows the re-login choice, so the two are never
     * visible together. The link options and Back are hidden in both cases.
     */
    private void showOptions(boolean accountTypes) {
        getViewState().setLinkOptionsVisible(false);
        getViewState().setAccountTypesButtonVisible(accountTypes);
        getViewState().setReLoginOptionsVisible(!accountTypes);
        getViewState().setBackButtonVisible(false);
    }

    /**
     * The profile is set before enter, so it is already in place when the finish presenter enters.
     */
    public void enterAsPersonal() {
        loginManager.setProfile(Profile.PERSONAL);
        finishPresenter.enter();
    }

    public void enterAsBusiness() {
        loginManager.setProfile(Profile.BUSINESS);
        finishPresenter.enter();
    }

    /**
     * Passes on the email and password that onLoginDataReceived stored.
     */
    public void logInNewAccount() {
        getViewState().showLoginScreen(email, password);
    }

    /**
     * Goes on with the account signed in now.
     */
    public void doNotLogInNewAccount() {
        finishPresenter.enter();
    }

    /**
     * Formats an app string resource with its arguments through the application context, so no
     * view is needed.
     */
    private static String getString(int id, Object... args) {
        return BookingApplication.getInstance().getString(id, args);
    }
}
