/*
 * Sorts booking references in ascending position order. Integer.compare avoids the overflow that
 * subtracting the positions could cause.
 */
package com.valmelia.booking.lib.utils.comparator;

import com.valmelia.booking.lib.model.BookingReference;

import java.util.Comparator;

/**
 * Orders booking references by their position.
 */
public class ReferenceComparator implements Comparator<BookingReference> {

    @Override
    public int compare(BookingReference first, BookingReference second) {
        return Integer.compare(first.getPosition(), second.getPosition());
    }
}
