/*
 * The signed-in account as Gson builds it from the login reply, with each JSON key named
 * explicitly. AuthDataStorage keeps it as JSON, and WsClient sends its token as a bearer header.
 */
package com.valmelia.booking.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in account, as the server's login answers it.
 */
public class User {

    @SerializedName("accountId")
    private long accountId;

    @SerializedName("accountNumber")
    private String accountNumber;

    @SerializedName("email")
    private String email;

    @SerializedName("token")
    private String token;

    @SerializedName("profile")
    private Profile profile;

    public long getAccountId() {
        return accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * The only setter, so the profile can change after login while every other field keeps the
     * server's value.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
