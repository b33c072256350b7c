/*
 * A text view that shows a country's dial code with a leading plus sign. For example, a code whose
 * dial code is "44" shows "+44".
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.valmelia.booking.lib.model.CountryCode;

public class PhoneCodeView extends AppCompatTextView {

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(CountryCode code) {
        setText("+" + code.getDialCode());
    }
}
