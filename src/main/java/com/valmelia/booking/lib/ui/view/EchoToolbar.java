/*
 * Wraps one support Toolbar, created in the constructor, inside a FrameLayout so it can be placed
 * from XML. setTitle and hideNavigationButton pass straight through to it, and getToolbar hands
 * out that same instance.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The screens' app bar: a support Toolbar inside.
 */
public class EchoToolbar extends FrameLayout {

    private final Toolbar toolbar;

    public EchoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        // The toolbar spans the full width and takes only the height it needs.
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void hideNavigationButton() {
        // Passing a null icon removes the navigation button altogether.
        toolbar.setNavigationIcon(null);
    }
}
