package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Last step of a registration: resends the activation link, or logs in with the registration's
 * credentials (the server refuses an account not activated yet) and enters the app.
 */
@InjectViewState
public class RegistrationFinishPresenter extends MvpPresenter<RegistrationFinishView> {

    private WsClient wsClient;
    private LoginManager loginManager;
    private SyncProcessor syncProcessor;
    private String email;
    private String password;

    public void init(WsClient wsClient, LoginManager loginManager, SyncProcessor syncProcessor, SyncProcessor.SyncNotificator notificator) {
        this.wsClient = wsClient;
        this.loginManager = loginManager;
        this.syncProcessor = syncProcessor;
    }

    public void setCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public void onResendClicked() {
        run(wsClient.resendActivationLink(email), null);
    }

    public void onContinueClicked() {
        run(loginManager.login(email, password), this::enter);
    }

    public void enter() {
        syncProcessor.launchPeriodicSynchronisation(0);
        getViewState().openPickupScreen();
    }

    /**
     * Runs the call on an io thread with the progress shown; then onDone (if any) on the main
     * thread, or the failure is shown.
     */
    public void run(Observable<?> call, Action0 onDone) {
        getViewState().showProgress();
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, e -> {
                    getViewState().hideProgress();
                    getViewState().showError(e instanceof BookingException ? (BookingException) e : new BookingException(e));
                }, () -> {
                    getViewState().hideProgress();
                    if (onDone != null) {
                        onDone.call();
                    }
                });
    }
}
