/*
 * Hosts the registration flow, starting with a PhoneFragment that is told whether the registration
 * is a business one.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.ui.activities.account.registration.phone.PhoneFragment;
import com.valmelia.booking.lib.ui.base.BaseActivity;

public class RegistrationActivity extends BaseActivity {

    public static Intent intent(Context context, boolean isBusiness) {
        return new Intent(context, RegistrationActivity.class).putExtra("business", isBusiness);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so replacing it
        // only on first creation avoids building a second PhoneFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    PhoneFragment.newInstance(getIntent().getBooleanExtra("business", false))).commit();
        }
    }
}
