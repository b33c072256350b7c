/*
 * Declares what can be driven on the booking details screen. This covers the text and visibility
 * of its status, driver, vehicle, price, rating, reference and passenger sections, and the map's
 * pins, stops and route. It also covers one-off actions such as the options menu, error and cancel
 * dialogs, navigation to other screens, sharing and calling.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingReference;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.services.BookingBusinessLogic;

import java.util.List;

/**
 * Setters keep their last value for a recreated screen; navigation and dialogs run once.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface CreatedBookingView extends MvpView {

    void setToolbarText(String text);

    void showDriverName(String name);

    void setDriverNameVisible(boolean visible);

    void showVehicleName(String name);

    void showVehicleRegNumber(String number);

    void setBookingStatusVisible(boolean visible);

    void showBookingStatus(String status);

    /**
     * Both color setters take a color resource id and not a color value.
     */
    void setBookingStatusBackground(int colorId);

    void setBookingStatusTextColor(int colorId);

    void setCancelledStatusVisible(boolean visible);

    void showCancelledStatus(String status);

    void showCallButtonText(String text);

    void setCallButtonVisible(boolean visible);

    void setCallButtonDividerVisible(boolean visible);

    void setShareTrackingLinkVisible(boolean visible);

    void setShareTrackingDividerVisible(boolean visible);

    void setPriceLabelVisible(boolean visible);

    void showPriceLabel(String price);

    void setFinalPriceVisible(boolean visible);

    void showFinalPrice(String price);

    void setFinalPriceWithoutDiscountVisible(boolean visible);

    void setFinalPriceWithoutDiscount(String price);

    void setRateButtonVisible(boolean visible);

    void setRatingVisible(boolean visible);

    void showRating(float rating, String comment);

    void setReferencesVisible(boolean visible);

    void showBookingReferences(List<BookingReference> references);

    void setPassengerAndExtrasSectionVisible(boolean visible);

    void showPassengersAndExtrasTitle(String title);

    void setPassengersVisible(boolean visible);

    void setBookingExtrasVisible(boolean visible);

    void showBookingExtras(String extras);

    void setAddExtrasVisible(boolean visible);

    /**
     * Each map command is kept once, at the place of its last call, so a recreated screen rebuilds
     * the map from the last clear, pins, stops and route in the order those last calls came.
     */
    void clearMap();

    /**
     * The pickup coordinates place the ETA pin. A null driver leaves the driver pin out.
     */
    void showPinWithEta(String eta, MapPoint driver, double pickupLat, double pickupLng);

    void showPinWithoutEta(MapPoint driver);

    void clearDriverMarker();

    /**
     * keepPosition true adds the stop pins without moving the camera.
     */
    void showStopsOnMap(List<LatLng> stops, boolean keepPosition);

    void showBookingRoute(List<LatLng> stops, List<LatLng> route);

    /**
     * Sent once per click, so a recreated screen does not pop the menu up again.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openOptionsMenu(boolean sendReceiptAvailable, boolean active, boolean cash);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showModalError(BookingException e, String title);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showAreYouSureCancelDialog(String message);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showCancelDialog(String title, String message);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openPickupScreen();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openRatingScreen(Long remoteId);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openSendReceiptScreen(String email, Long remoteId, boolean cash);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBookingEditor(BookingBusinessLogic logic);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void repeatBooking(BookingBusinessLogic logic);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void returnBooking(BookingBusinessLogic logic);

    /**
     * The booking is opened as a copy, identified by its remote id.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openConfirmedBooking(Booking booking);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void shareLink(String text);

    /**
     * phoneNumber is put after "tel:" exactly as given, so it must not already carry that prefix.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void callNumber(String phoneNumber);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void finishActivity();
}
