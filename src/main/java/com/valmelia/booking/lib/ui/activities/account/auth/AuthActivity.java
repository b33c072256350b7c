/*
 * Login screen that shows the email passed in its intent as a single TextView. Callers build the
 * launch intent through intent(), which carries the login, switch-account, email and password
 * extras.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/**
 * The login screen: only the email it was given here.
 */
public class AuthActivity extends BaseActivity implements AccessibleForAnonymous {

    private static final String EXTRA_EMAIL = "extra_email";

    /**
     * login: the login form, not sign-up; switchAccount: replaces the signed-in account.
     */
    public static Intent intent(Context context, boolean login, boolean switchAccount, String email, String password) {
        // The extras are read back under the same keys, and onCreate here reads the email alone.
        return new Intent(context, AuthActivity.class)
                .putExtra("extra_login", login)
                .putExtra("extra_switch_account", switchAccount)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra("extra_password", password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView email = new TextView(this);
        // A null email extra gives null here, and the TextView stays empty.
        email.setText(getIntent().getStringExtra(EXTRA_EMAIL));
        setContentView(email);
    }
}
