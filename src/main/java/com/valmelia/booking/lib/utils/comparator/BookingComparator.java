/*
 * Orders bookings newest first by date, with bookings that have no date placed last. sortBookings
 * applies this order to a list the caller passes in.
 */
package com.valmelia.booking.lib.utils.comparator;

import com.valmelia.booking.lib.model.Booking;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Newest booking first, bookings without a date last. */
public class BookingComparator implements Comparator<Booking> {

    /** Sorts in place. */
    public static List<Booking> sortBookings(List<Booking> bookings) {
        // Sorts the caller's own list and returns that same instance, not a copy.
        Collections.sort(bookings, new BookingComparator());
        return bookings;
    }

    @Override
    public int compare(Booking first, Booking second) {
        // When either date is null, Boolean.compare(false, true) is -1, so a dated booking goes
        // before an undated one. Two undated bookings compare as 0.
        if (first.getDate() == null || second.getDate() == null) {
            return Boolean.compare(first.getDate() == null, second.getDate() == null);
        }
        // Comparing second to first reverses the natural order, so a later date sorts earlier.
        return second.getDate().compareTo(first.getDate());
    }
}
