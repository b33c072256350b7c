package com.valmelia.booking.lib.ui.activities.booking.details;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.ui.activities.booking.OnBookingLoadedListener;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fills the booking's stops, pickup time, ETA and passengers, and on each load the driver's photo
 * once a driver is shown.
 */
public class BookingDetailsPresenter implements OnBookingLoadedListener {

    private final BookingDetailsView view;

    public BookingDetailsPresenter(BookingDetailsView view) {
        this.view = view;
    }

    /**
     * @param newBooking true while the booking is not placed yet, so it has no ETA
     */
    public void bindData(Booking booking, boolean newBooking) {
        List<String> addresses = new ArrayList<>();
        for (BookingStop stop : booking.getStops()) {
            addresses.add(stop.getAddress());
        }
        view.showStops(StringUtils.join(addresses, "\n"));
        view.showPickupTime(BookingStatus.isPickupTimeShown(booking.getStatus())
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(booking.getDate()) : null);
        BookingStop pickup = booking.getPickupStop();
        boolean etaShown = !newBooking && pickup != null && BookingStatus.isEtaShown(booking.getStatus());
        // Whole minutes, a started minute counting as one.
        view.showEta(etaShown ? FormatUtilities.getString(R.string.eta_minutes, (pickup.getEta() + 59) / 60) : null);
        view.showPassengers(String.valueOf(booking.getNotZeroPassengerCount()));
    }

    @Override
    public void onBookingLoaded(Booking booking) {
        boolean shown = BookingStatus.isDriverShown(booking.getStatus()) && StringUtils.isNotBlank(booking.getPhoto());
        view.showDriverPhoto(shown ? booking.getPhoto() : null);
    }
}
