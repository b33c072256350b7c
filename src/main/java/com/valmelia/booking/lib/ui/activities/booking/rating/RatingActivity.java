/*
 * Shows a placeholder with the rate label and the number of the booking being rated. The number is
 * put into the intent by intent() and read back from the same extra key in onCreate.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/** Rating of a booking's driver: shows which booking it rates. */
public class RatingActivity extends BaseActivity {

    private static final String EXTRA_REMOTE_ID = "remote_id";

    public static Intent intent(Context context, long remoteId) {
        return new Intent(context, RatingActivity.class).putExtra(EXTRA_REMOTE_ID, remoteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // An intent without the remote id shows booking number 0, not an error.
        text.setText(getString(R.string.button_rate) + "\n" + getString(R.string.booking_number, getIntent().getLongExtra(EXTRA_REMOTE_ID, 0)));
        setContentView(text);
    }
}
