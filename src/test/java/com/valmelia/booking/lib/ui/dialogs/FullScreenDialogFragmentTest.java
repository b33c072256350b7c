/*
 * Tests the full-screen dialog fragment inside a live HomeActivity. show swaps in a fresh fragment
 * and returns its message view, container and first read its buttons, and clicks records the codes
 * the fragment hands its callback. A third case round-trips Options through a Parcel.
 */
package com.valmelia.booking.lib.ui.dialogs;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.activities.home.HomeActivity;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment.Options;
import com.valmelia.booking.lib.ui.view.ButtonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenDialogFragmentTest {

    /**
     * Holds every code the callback received over all show calls in one test. JUnit makes a new
     * instance for each test, so each test gets a new list and activity.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final HomeActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();

    @Test
    public void messageAndClose() {
        BookingException e = new BookingException(1001, "X", "srv");
        // An explicit message wins; without one, the exception's third argument, "srv", is shown.
        assertEquals("mine", show(Options.create().setException(e).setMessage("mine")).getText());
        assertEquals("srv", show(Options.create().setException(e)).getText());
        // The close button reports -1, and the pending transactions are run so that the fragment's
        // views are gone before the null check.
        host.findViewById(R.id.close_button).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(List.of(-1), clicks);
        assertNull(host.findViewById(R.id.message));
    }

    @Test
    public void buttons() {
        show(Options.create().setException(new BookingException(1001, "X", "m")));
        assertEquals(View.GONE, container().getVisibility());
        show(Options.create().setCallButtonVisible(true));
        assertEquals("Call us", first().getText());
        // Code 1101 alone also shows the Call us button, whereas 1001 above left the container
        // hidden.
        show(Options.create().setException(new BookingException(1101, "X", "m")));
        assertEquals("Call us", first().getText());
        show(Options.create().addButton(new ButtonItem("Retry", 7)));
        assertEquals(1, container().getChildCount());
        first().performClick();
        assertEquals(List.of(7), clicks);
    }

    @Test
    public void optionsSurviveParcel() {
        Options options = Options.create().setException(new BookingException(1101, "T", "m"))
                .setCallButtonVisible(true).setMessage("msg").setTitle("t").addButton(new ButtonItem("B", 3));
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Options copy = Options.CREATOR.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        // Writing the copy again and comparing the bytes catches any field that the reader skips
        // or reads out of order.
        assertArrayEquals(parcel.marshall(), again.marshall());
        assertEquals(3, copy.getButtons().get(0).getOnClickCode());
    }

    private TextView show(Options options) {
        // commitNow makes the views exist on return, and replace drops the previous fragment, so
        // the lookups see only the newest dialog.
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FullScreenDialogFragment.newInstance(options, clicks::add)).commitNow();
        return host.findViewById(R.id.message);
    }

    private ViewGroup container() {
        return host.findViewById(R.id.button_container);
    }

    private TextView first() {
        return (TextView) container().getChildAt(0);
    }
}
