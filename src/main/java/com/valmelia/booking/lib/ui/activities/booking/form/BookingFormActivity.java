/*
 * Shows a placeholder screen with two lines: a title naming what the form was opened for, and the
 * booking number. Callers build the launching intent with intent(), which stores the action
 * constant and the remote id under the two keys that onCreate reads back.
 */
package com.valmelia.booking.lib.ui.activities.booking.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/** The booking form, opened to edit, repeat, return or copy a booking: shows which. */
public class BookingFormActivity extends BaseActivity {

    /**
     * Both keys are shared by intent() and onCreate, so renaming one side alone loses the value.
     */
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_REMOTE_ID = "remote_id";

    public static Intent intent(Context context, int action, long remoteId) {
        return new Intent(context, BookingFormActivity.class).putExtra(EXTRA_ACTION, action).putExtra(EXTRA_REMOTE_ID, remoteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without an action falls back to copy. The chain below maps edit, repeat and
        // return to their own titles, and any other value to the copy title.
        int action = getIntent().getIntExtra(EXTRA_ACTION, BookingBusinessLogic.ACTION_COPY);
        int title = action == BookingBusinessLogic.ACTION_EDIT ? R.string.edit_booking
                : action == BookingBusinessLogic.ACTION_REPEAT ? R.string.repeat_booking
                : action == BookingBusinessLogic.ACTION_RETURN ? R.string.return_booking : R.string.title_booking_copy;
        TextView text = new TextView(this);
        // A missing remote id shows as booking number 0.
        text.setText(getString(title) + "\n" + getString(R.string.booking_number, getIntent().getLongExtra(EXTRA_REMOTE_ID, 0)));
        setContentView(text);
    }
}
