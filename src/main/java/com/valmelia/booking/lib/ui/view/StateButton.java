package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose background follows its state (normal, pressed, disabled).
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
