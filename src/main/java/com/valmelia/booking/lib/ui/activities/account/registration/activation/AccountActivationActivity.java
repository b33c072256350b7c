/*
 * Drives the screen that finishes activating a newly registered account. Two Moxy presenters share
 * the work: one handles resend and continue, the other handles the personal or business account
 * choice and whether to log in to the new account. The activity implements both view interfaces,
 * so the presenters toggle its buttons, texts, dialogs and navigation through these view methods.
 * onCreate initializes the registration-finish presenter before the activation presenter, passes
 * the email extra, binds views and then forwards any login data from the intent. onNewIntent
 * repeats that forwarding for intents delivered to an existing instance.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFinishPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFinishView;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

public class AccountActivationActivity extends BaseActivity implements AccessibleForAnonymous, RegistrationFinishView, AccountActivationView {

    /**
     * Tag shared by showFullScreenDialog and closeDialog; the back-press lookup only finds the
     * dialog because both use this same value.
     */
    private static final String TAG_DIALOG_FRAGMENT = "dialog_fragment";

    /**
     * Extra keys written by the static intent factories and read in onCreate and onIntent, so both
     * sides must use the same constants.
     */
    private static final String EXTRA_ACCOUNT_NUMBER = "extra_account_number";
    private static final String EXTRA_EMAIL = "extra_email";
    private static final String EXTRA_PASSWORD = "extra_password";

    private View resendButton;
    private View continueButton;

    private TextView messageView;
    private TextView subMessageView;
    private ViewGroup accountTypesButtonsContainer;
    private View accountPersonal;
    private View accountBusiness;
    private ViewGroup linkOptionsContainer;
    private ViewGroup reLoginOptionsContainer;
    private View logInNewAccount;
    private View doNotLogInNewAccount;

    @InjectPresenter(type = PresenterType.WEAK, tag = "RegistrationFinishPresenter")
    RegistrationFinishPresenter registrationFinishPresenter;

    @InjectPresenter
    AccountActivationPresenter accountActivationPresenter;

    /**
     * The injected services are handed to the presenters in onCreate; loginManager is also used
     * directly in onBackPressed and openPickupScreen.
     */
    @Inject
    LoginManager loginManager;
    @Inject
    WsClient wsClient;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator notificator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_account_activation);

        // Order matters here: the finish presenter must be initialized first because the
        // activation presenter receives it as a collaborator in its own init.
        registrationFinishPresenter.init(wsClient, loginManager, syncProcessor, notificator);
        accountActivationPresenter.init(registrationFinishPresenter, loginManager);
        // Both factory methods put the email extra, so it is set even when no account number was
        // supplied; it is null if the activity is started without either factory.
        accountActivationPresenter.setEmail(getIntent().getStringExtra(EXTRA_EMAIL));

        setupToolbar();

        // Views are bound before onIntent so the view fields exist before the login data reaches
        // the presenter.
        injectViews();

        onIntent(getIntent());
    }

    private void setupToolbar() {
        EchoToolbar toolbar = findViewById(R.id.echo_toolbar);
        toolbar.setTitle(getString(R.string.company_name));
        // setSupportActionBar must come before getSupportActionBar, which would otherwise return
        // no action bar for the next call.
        setSupportActionBar(toolbar.getToolbar());
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void injectViews() {
        accountTypesButtonsContainer = findViewById(R.id.account_types_buttons_container);
        accountPersonal = findViewById(R.id.button_account_personal);
        accountBusiness = findViewById(R.id.button_account_business);
        linkOptionsContainer = findViewById(R.id.link_options_container);
        continueButton = findViewById(R.id.button_continue);
        resendButton = findViewById(R.id.button_resend);
        reLoginOptionsContainer = findViewById(R.id.re_login_options_container);
        logInNewAccount = findViewById(R.id.action_yes);
        doNotLogInNewAccount = findViewById(R.id.action_no);
        messageView = findViewById(R.id.text_long_message);
        subMessageView = findViewById(R.id.text_short_message);

        // Each click stream passes through applySingleClick before reaching its handler; resend
        // and continue go to the finish presenter, while the account type and re-login choices go
        // to the activation presenter.
        RxView.clicks(resendButton).compose(Transformers.<Void>applySingleClick()).subscribe(v -> registrationFinishPresenter.onResendClicked());
        RxView.clicks(continueButton).compose(Transformers.<Void>applySingleClick()).subscribe(v -> registrationFinishPresenter.onContinueClicked());
        RxView.clicks(accountPersonal).compose(Transformers.<Void>applySingleClick()).subscribe(v -> accountActivationPresenter.enterAsPersonal());
        RxView.clicks(accountBusiness).compose(Transformers.<Void>applySingleClick()).subscribe(v -> accountActivationPresenter.enterAsBusiness());
        RxView.clicks(doNotLogInNewAccount).compose(Transformers.<Void>applySingleClick()).subscribe(v -> accountActivationPresenter.doNotLogInNewAccount());
        RxView.clicks(logInNewAccount).compose(Transformers.<Void>applySingleClick()).subscribe(v -> accountActivationPresenter.logInNewAccount());
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        // Dismisses by class, matching the ProgressDialogFragment added in showProgress.
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics events fire on every resume, including when returning from another
        // screen, not only on first display.
        ApplicationLog.logEvent("RegistrationBAActivation", null);
        ApplicationLog.logEvent("booking_screen_view", new BundleBuilder().put("screen_name", "Registration_BA_activation").build());
    }

    @Override
    public void showError(BookingException e) {
        showFullScreenDialog(FullScreenDialogFragment.newInstance(FullScreenDialogFragment.Options.create()
                .setException(e)
                .setTitle(getString(R.string.company_name)), null
        ));
    }

    /**
     * Replaces whatever occupies android.R.id.content with the given fragment under the shared
     * tag, so closeDialog can find it later.
     */
    public void showFullScreenDialog(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment, TAG_DIALOG_FRAGMENT)
                .commit();
    }

    @Override
    public void openPickupScreen() {
        // Clears the stored business registration data and returns RESULT_OK to the caller. It
        // then opens the home screen and finishes so this screen leaves the back stack.
        loginManager.clearBusinessRegistrationData();
        setResult(RESULT_OK);
        startActivity(NavigationManager.getHomeIntent(this, false));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open full-screen dialog. Only when no dialog is present
        // does the activity finish: users without valid auth info are sent to the welcome screen,
        // and everyone else returns RESULT_OK to the caller.
        if (!closeDialog()) {

            if (!loginManager.hasCorrectAuthInfo()) {
                startActivity(WelcomeActivity.intent(this));
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private boolean closeDialog() {
        // The fragment found under the tag is cast to FullScreenDialogFragment so its closeDialog
        // can run.
        FullScreenDialogFragment fragment = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
        if (fragment != null) {
            fragment.closeDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent re-delivered to this instance takes the same login-data path as the launch
        // intent.
        onIntent(intent);
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void showSubMessage(String subMessage) {
        subMessageView.setText(subMessage);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    @Override
    public void setResendLinkButtonVisible(boolean visible) {
        resendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContinueButtonVisible(boolean visible) {
        continueButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onIntent(Intent intent) {
        if (StringUtils.isNotBlank(intent.getStringExtra(EXTRA_ACCOUNT_NUMBER))) {
            accountActivationPresenter.onLoginDataReceived(intent.getStringExtra(EXTRA_ACCOUNT_NUMBER),
                    intent.getStringExtra(EXTRA_EMAIL),
                    intent.getStringExtra(EXTRA_PASSWORD));
        }
    }

    @Override
    public void setAccountTypesButtonVisible(boolean visible) {
        accountTypesButtonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLinkOptionsVisible(boolean visible) {
        linkOptionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReLoginOptionsVisible(boolean visible) {
        reLoginOptionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Full factory used when the account number, email and password are known; onIntent reads all
     * three and passes them on as login data.
     */
    public static Intent intent(Context context, String accountNumber, String email, String password) {
        return new Intent(context, AccountActivationActivity.class)
                .putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_PASSWORD, password);
    }

    /**
     * Email-only factory; onIntent ignores this intent because it has no account number.
     */
    public static Intent intent(Context context, String email) {
        return new Intent(context, AccountActivationActivity.class)
                .putExtra(EXTRA_EMAIL, email);
    }

    @Override
    public void showLoginScreen(String email, String password) {
        // NEW_TASK together with CLEAR_TASK empties the current task, so the auth screen becomes
        // its only activity and back cannot return here.
        startActivity(AuthActivity.intent(this, true, true, email, password).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
