/*
 * Shows the company name and the greeting text on two lines as the screen's only content. intent()
 * gives a plain explicit intent with no extras, so callers pass only a context.
 */
package com.valmelia.booking.lib.ui.activities.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/**
 * The launcher: the company's name and a greeting only here.
 */
public class WelcomeActivity extends BaseActivity implements AccessibleForAnonymous {

    public static Intent intent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Both strings come from resources, so the text follows the app's configured strings and
        // locale.
        text.setText(getString(R.string.company_name) + "\n" + getString(R.string.welcome_text));
        setContentView(text);
    }
}
