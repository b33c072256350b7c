package com.valmelia.booking.lib.ui.activities.booking.details;

/**
 * The booking's stops, times, passengers and driver photo; a null text hides its view.
 */
public interface BookingDetailsView {
    void showStops(String stops);

    void showPickupTime(String pickupTime);

    void showEta(String eta);

    void showPassengers(String passengers);

    void showDriverPhoto(String photo);
}
