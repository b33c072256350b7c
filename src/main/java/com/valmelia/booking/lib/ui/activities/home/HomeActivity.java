/*
 * Fills the whole content area with one text view showing the pickup title. super.onCreate runs
 * first, so BaseActivity injects the members before the view is set.
 */
package com.valmelia.booking.lib.ui.activities.home;

import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/**
 * The home (pickup) screen: only its title here.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.title_pickup);
        setContentView(title);
    }
}
