package com.valmelia.booking.lib.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.User;

/**
 * Keeps the signed-in account (with its session token) between starts.
 */
@Singleton
public class AuthDataStorage {

    private static final String PREFERENCES = "auth_data";
    private static final String KEY_USER = "user";

    /**
     * The account id when nobody is signed in.
     */
    public static final long NO_ACCOUNT = -1;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    @Inject
    public AuthDataStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public User getCurrentUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public void setCurrentUser(User user) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).commit();
    }

    public long getCurrentAccountId() {
        User user = getCurrentUser();
        return user == null ? NO_ACCOUNT : user.getAccountId();
    }

    /**
     * The stored data belongs to the old database: it is all cleared.
     */
    public void onUpgradeDataStorage() {
        preferences.edit().clear().commit();
    }
}
