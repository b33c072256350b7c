package com.valmelia.booking.lib.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.utils.Utilities;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

/**
 * Signs accounts in and keeps the session in {@link AuthDataStorage}. It also keeps, in memory
 * only, the credentials of a registration still waiting for activation, so the activation screen
 * can log in with them.
 */
@Singleton
public class LoginManager {

    private final WsClient wsClient;
    private final AuthDataStorage authDataStorage;
    private String registrationEmail;
    private String registrationPassword;

    @Inject
    public LoginManager(WsClient wsClient, AuthDataStorage authDataStorage) {
        this.wsClient = wsClient;
        this.authDataStorage = authDataStorage;
    }

    public Observable<User> login(String email, String password) {
        return wsClient.login(email, password).doOnNext(authDataStorage::setCurrentUser);
    }

    public boolean hasCorrectAuthInfo() {
        User user = getCurrentUser();
        return user != null && StringUtils.isNotBlank(user.getToken());
    }

    public User getCurrentUser() {
        return authDataStorage.getCurrentUser();
    }

    public void setProfile(Profile profile) {
        User user = getCurrentUser();
        user.setProfile(profile);
        authDataStorage.setCurrentUser(user);
    }

    /**
     * For the registration to call before it opens the activation screen.
     */
    public void setRegistrationCredentials(String email, String password) {
        registrationEmail = email;
        registrationPassword = password;
    }

    /**
     * The registration's password, or null when the registration was for another email.
     */
    public String getRegistrationPassword(String email) {
        return Utilities.safeEquals(email, registrationEmail) ? registrationPassword : null;
    }

    public void clearBusinessRegistrationData() {
        setRegistrationCredentials(null, null);
    }
}
