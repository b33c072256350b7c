/*
 * Shows a placeholder with the booking number on one line and the receipt label and email on the
 * next. intent() puts the email, remote id and cash flag into the intent, and onCreate reads the
 * id and email back under the same keys.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/** Sending a booking's receipt: shows the booking and the address it goes to. */
public class SendReceiptActivity extends BaseActivity {

    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_REMOTE_ID = "remote_id";
    private static final String EXTRA_CASH = "cash";

    public static Intent intent(Context context, String email, long remoteId, boolean cash) {
        return new Intent(context, SendReceiptActivity.class).putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_REMOTE_ID, remoteId).putExtra(EXTRA_CASH, cash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // A missing id shows as 0. A missing email is a null string, which concatenation turns
        // into the text "null".
        text.setText(getString(R.string.booking_number, getIntent().getLongExtra(EXTRA_REMOTE_ID, 0)) + "\n"
                + getString(R.string.send_receipt) + ": " + getIntent().getStringExtra(EXTRA_EMAIL));
        setContentView(text);
    }
}
