/*
 * A set of unrelated static helpers with no shared state. They cover null-aware comparison and
 * list building, plus small view, keyboard and dialler actions.
 */
package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valmelia.booking.lib.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Utilities {

    public static boolean safeEquals(Object first, Object second) {
        // Two nulls count as equal; a null and a non-null never do.
        return first == null ? second == null : first.equals(second);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // The copy into an ArrayList makes the result growable, which the fixed-size view from
        // Arrays.asList is not.
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The items of either list that the other does not hold, as the comparator tells: first those
     * of the first list, then those of the second.
     */
    public static <T> List<T> symmetricSubtraction(List<T> first, List<T> second, Comparator<T> comparator) {
        // Example: first [a, b, c] and second [b, d] give [a, c, d]. The check is a nested loop,
        // so it costs first.size() times second.size() comparisons. A missing item that appears
        // twice is added twice.
        List<T> result = new ArrayList<>();
        addMissing(first, second, comparator, result);
        addMissing(second, first, comparator, result);
        return result;
    }

    private static <T> void addMissing(List<T> from, List<T> other, Comparator<T> comparator, List<T> result) {
        for (T item : from) {
            boolean found = false;
            for (T otherItem : other) {
                // Matching uses the comparator returning 0, not equals().
                if (comparator.compare(item, otherItem) == 0) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(item);
            }
        }
    }

    /**
     * Draws view above other, so that other only gets the touches that view leaves.
     */
    public static void layoutViewOverOther(View view, View other) {
        // ViewCompat.setZ puts view one unit above other. bringToFront also moves view to the end
        // of its parent's children, which decides the drawing order when z is not applied.
        ViewCompat.setZ(view, ViewCompat.getZ(other) + 1);
        view.bringToFront();
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is nothing to attach the keyboard to, so nothing happens.
        // SHOW_IMPLICIT only asks for the keyboard; it does not force it.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void placeCursorAtEnd(EditText editText) {
        // For example, text "abc" puts the cursor at index 3, after the last character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Opens the dialler with the company's phone number.
     */
    public static void openCallScreen(Context context) {
        // With no configured number, the default "" yields "tel:" and the dialler opens empty.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        String phone = Configuration.getInstance().getString("company_phone", "");
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
