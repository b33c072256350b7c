package com.valmelia.booking.lib.ui.activities.booking;

import com.valmelia.booking.lib.model.Booking;

/**
 * Told each time the screen's booking is (re)loaded from the database.
 */
public interface OnBookingLoadedListener {
    void onBookingLoaded(Booking booking);
}
