/*
 * Drives the details screen of an existing booking: it loads the booking from the local database,
 * fills each view section from the booking's status, price, rating and the app settings, and keeps
 * the screen current while it lives. Callers must run init and attach both helper presenters
 * before attachBooking, which stores the booking on the main thread and starts the update and
 * route subscriptions. Three BehaviorSubjects separate triggers from work: update signals reload
 * the booking, queued bookings fetch routes, and interval values drive vehicle polling. onResume
 * restarts polling and route loading, onPause stops them, and booking updates stop only in
 * onDestroy.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.BookerConnectSettingType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingReference;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.RoutePoint;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.network.http.response.CancellationResultResponse;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.merge.AbstractMerger;
import com.valmelia.booking.lib.services.merge.MergerFactory;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.OnBookingLoadedListener;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.comparator.ReferenceComparator;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Moxy view-state presenter; every getViewState call goes through the view-state proxy rather than
 * straight to a view, so UI commands issued from subscription callbacks reach whichever view is
 * attached.
 */
@InjectViewState
public class CreatedBookingPresenter extends MvpPresenter<CreatedBookingView> {

    private static final String TAG = "CreatedBookingPresenter";
    /**
     * Delay handed to the sync processor whenever the booking is active; status mismatches found
     * while polling use 0 instead to sync at once.
     */
    private static final int SYNC_DELAY = 15;
    /**
     * Polling period for vehicle info in every pollable status except ON_ROUTE, which takes its
     * period from the properties provider.
     */
    private static final long INTERVAL_VEHICLE_INFO_SEC = 10;

    private LoginManager loginManager;
    private BookingDataBaseHelper bookingDataBaseHelper;
    private Booking booking;
    private WsClient wsClient;
    /**
     * Carries the current polling period; subscribeToVehicleInfo switchMaps over it, so pushing a
     * new value restarts the timer with that period.
     */
    private BehaviorSubject<Long> vehicleInfoIntervalSubject = BehaviorSubject.create();
    private Subscription vehicleInfoSubscription;
    private SyncProcessor syncProcessor;
    private Subscription routeSubscription;
    /**
     * Signals a reload of the booking from the database; being a BehaviorSubject, a signal sent
     * before subscribeToBookingUpdates runs is replayed once it subscribes.
     */
    private BehaviorSubject<Void> onReceiveUpdateSubject = BehaviorSubject.create();
    private Subscription bookingUpdatesSubscription;
    private BookingPropertiesProvider propertiesProvider;
    private OnBookingLoadedListener photoPresenter;
    private BookingDetailsPresenter bookingDetailsPresenter;
    private FormatUtilities formatUtilities;
    /**
     * Set by populateCallButton and read by onCallClick to decide between the driver's number and
     * the company number.
     */
    private boolean callDriver;

    /**
     * Bookings queued for a route request; the latest one is replayed on subscribe, so a request
     * queued by populateMap before subscribeToLoadRoute runs, or before a resume, is still served.
     */
    private BehaviorSubject<Booking> loadRouteSubject = BehaviorSubject.create();
    /**
     * Replays the most recently loaded booking so onMapReady can draw it whether the map or the
     * booking becomes ready first.
     */
    private BehaviorSubject<Booking> loadedBookingSubject = BehaviorSubject.create();

    /**
     * Remembers that the non-trackable map was already drawn once with a route request, so later
     * redraws keep the camera position and skip the request.
     */
    private boolean loadedRoute = false;

    /**
     * Must run before any other call, since every other method reads these collaborators; the
     * format utilities come from the default factory instance.
     */
    public void init(LoginManager loginManager, WsClient wsClient, BookingDataBaseHelper bookingDataBaseHelper, SyncProcessor syncProcessor, BookingPropertiesProvider propertiesProvider) {
        this.loginManager = loginManager;
        this.wsClient = wsClient;
        this.bookingDataBaseHelper = bookingDataBaseHelper;
        this.syncProcessor = syncProcessor;
        this.propertiesProvider = propertiesProvider;
        formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
    }

    /**
     * Entry point for a booking id: the database read runs on the io scheduler and all view work
     * happens on the main thread. The photo presenter must already be attached, since the success
     * branch calls it directly. If the read fails, the error is logged and the user is sent to the
     * pickup screen.
     */
    public void attachBooking(long bookingId) {
        bookingDataBaseHelper.getBooking(bookingId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booking -> {
                    this.booking = booking;
                    // Emitted before populating so a map that is already ready draws this booking.
                    loadedBookingSubject.onNext(booking);
                    photoPresenter.onBookingLoaded(this.booking);
                    populateCreatedBookingDetails();
                    subscribeToBookingUpdates();
                    // Subscribed after populateCreatedBookingDetails has queued a route request;
                    // loadRouteSubject replays that latest booking to this new subscription.
                    subscribeToLoadRoute();
                    logAnalyticsEvent("JobScreen", null);
                }, e -> {
                    ApplicationLog.e(TAG, StringUtils.defaultString(e.getLocalizedMessage()));
                    getViewState().openPickupScreen();
                });
    }

    /**
     * Fills the whole screen from the current booking and is rerun on every database update. When
     * the rating screen is due, the flag is set and saved first, and the rating screen opens only
     * after the update emits, so it is shown once per booking; none of the other sections are
     * filled in that case.
     */
    private void populateCreatedBookingDetails() {
        bookingDetailsPresenter.bindData(booking, false);
        if (needToShowRatingScreen()) {
            booking.setShowedRatingScreen(true);
            bookingDataBaseHelper.updateBooking(booking).subscribe(
                    integer -> getViewState().openRatingScreen(booking.getRemoteId()));
        } else {
            populateMap();
            populateDriverAndVehicle();
            populateFinalPrice();
            populateRating();
            populateCancelledStatus();
            populatePrice();
            populateBookingExtras();
            populateToolbar();
            populateReferences();
            boolean callButtonVisible = populateCallButton();
            boolean shareTrackingLinkVisible = (BookingStatus.isShareTrackingShown(booking.getStatus()) && StringUtils.isNotEmpty(booking.getTrackingLink()));
            // Status badge appears only for ON_ROUTE, BOOKED, ALLOCATED and ARRIVED.
            boolean bookingStatusVisible = (booking.getStatus() == BookingStatus.ON_ROUTE || booking.getStatus() == BookingStatus.BOOKED || booking.getStatus() == BookingStatus.ALLOCATED || booking.getStatus() == BookingStatus.ARRIVED);

            populateShareTrackingLink(shareTrackingLinkVisible);
            populateBookingStatus(bookingStatusVisible);

            // Each divider separates sections only when both neighbours show. For example, with
            // the call button and status badge both visible, the call divider hides; with call
            // visible and a share link present, the share divider shows.
            getViewState().setCallButtonDividerVisible(callButtonVisible && !bookingStatusVisible);
            getViewState().setShareTrackingDividerVisible(shareTrackingLinkVisible && (callButtonVisible || !bookingStatusVisible));
            // currently nothing to display in add extras section
            getViewState().setAddExtrasVisible(false);

            // Runs last so polling and sync start only after the view reflects the booking's
            // status.
            handleGetVehicleInfoSubscription();
        }
    }

    /**
     * All four conditions must hold: not yet shown, driver rating enabled in settings, booking
     * rateable, and no rating answers saved.
     */
    private boolean needToShowRatingScreen() {
        return !booking.isShowedRatingScreen()
                && propertiesProvider.isDriverRatingEnabled()
                && booking.isRateable()
                && !booking.hasRatingAnswers();
    }

    /**
     * Stores callDriver as a side effect. Calling the driver requires a status that allows it and
     * a connect setting of DRIVER or DRIVER_DC; otherwise the button reads "call us". The button
     * is shown only for active bookings, and then only when the driver can be called or call-us is
     * enabled. For example, an active booking with a NONE-like connect setting and call-us
     * disabled hides the button.
     */
    private boolean populateCallButton() {
        callDriver = BookingStatus.callDriver(booking.getStatus())
                && (propertiesProvider.getDriverConnectStatus().equals(BookerConnectSettingType.DRIVER)
                    || propertiesProvider.getDriverConnectStatus().equals(BookerConnectSettingType.DRIVER_DC));
        getViewState().showCallButtonText(callDriver ? FormatUtilities.getString(R.string.button_call_driver) : FormatUtilities.getString(R.string.call_us));
        boolean callButtonVisible = BookingStatus.isActive(booking.getStatus()) && (callDriver || propertiesProvider.isCallUsEnabled());
        getViewState().setCallButtonVisible(callButtonVisible);
        return callButtonVisible;
    }

    private void populateToolbar() {
        getViewState().setToolbarText(FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
    }

    private void populateReferences() {
        // References appear only for business-profile users with at least one filled reference.
        if (CollectionUtils.isNotEmpty(booking.getFilledReferences()) && loginManager.getCurrentUser().getProfile() == Profile.BUSINESS) {
            List<BookingReference> filledReferences = booking.getFilledReferences();
            // Sorts the list returned by getFilledReferences in place before handing it to the
            // view.
            Collections.sort(filledReferences, new ReferenceComparator());
            getViewState().showBookingReferences(filledReferences);
            getViewState().setReferencesVisible(true);
        } else {
            getViewState().setReferencesVisible(false);
        }
    }

    private void populateBookingStatus(boolean bookingStatusVisible) {
        getViewState().setBookingStatusVisible(bookingStatusVisible);
        if (bookingStatusVisible) {
            getViewState().showBookingStatus(booking.getStatusString());
            int backgroundColorId;
            int textColor;
            // Only the statuses that reach here matter: ARRIVED and ON_ROUTE get their own
            // colours, while BOOKED and ALLOCATED fall to the booked colours.
            switch (booking.getStatus()) {
                case ARRIVED:
                    backgroundColorId = R.color.color_arrived_background;
                    textColor = R.color.color_arrived_text;
                    break;
                case ON_ROUTE:
                    backgroundColorId = R.color.color_on_route_background;
                    textColor = R.color.color_on_route_text;
                    break;
                default:
                    backgroundColorId = R.color.color_booked_background;
                    textColor = R.color.color_booked_text;
                    break;
            }
            getViewState().setBookingStatusBackground(backgroundColorId);
            getViewState().setBookingStatusTextColor(textColor);
        }
    }

    private void populateShareTrackingLink(boolean shareTrackingLinkVisible) {
        getViewState().setShareTrackingLinkVisible(shareTrackingLinkVisible);
    }

    private void populateCancelledStatus() {
        boolean cancelledStatusVisible = BookingStatus.isCancelled(booking.getStatus());
        getViewState().setCancelledStatusVisible(cancelledStatusVisible);
        if (cancelledStatusVisible) {
            // Uses the formatter's status text instead of the booking's status string shown in the
            // active badge.
            getViewState().showCancelledStatus(formatUtilities.formatBookingStatus(booking.getStatus()));
        }
    }

    /**
     * Called on each repopulate and resume. Active bookings schedule periodic sync; statuses that
     * need vehicle info get a polling period pushed into the subject, restarting the timer if it
     * changed, and all others stop polling.
     */
    private void handleGetVehicleInfoSubscription() {
        if (BookingStatus.isActive(booking.getStatus())) {
            syncProcessor.launchPeriodicSynchronisation(SYNC_DELAY);
        }
        if (BookingStatus.requestVehicleInfo(booking.getStatus())) {
            // Subscribes before pushing the period; subscribing again is skipped while a live
            // subscription exists, so repeated calls do not multiply polling.
            subscribeToVehicleInfo();
            long intervalSec = (booking.getStatus() == BookingStatus.ON_ROUTE)
                    ? propertiesProvider.getVehicleInfoInterval() : INTERVAL_VEHICLE_INFO_SEC;
            vehicleInfoIntervalSubject.onNext(intervalSec);
        } else {
            unsubscribe(vehicleInfoSubscription);
        }
    }

    private void populateBookingExtras() {
        // Visibility of the extras section depends on whether the database holds any extras at
        // all, checked asynchronously, while the text below comes from the booking itself. Courier
        // bookings hide the passengers row and hide the whole section when no extras exist;
        // passenger bookings only switch the title between "passengers" and "passengers and
        // extras".
        bookingDataBaseHelper.getBookingExtras().map(CollectionUtils::isNotEmpty)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasExtras -> {
                    getViewState().setBookingExtrasVisible(hasExtras);
                    if (!booking.getServiceRecord().isCourier()) {
                        int stringId = hasExtras ? R.string.passengers_and_extras : R.string.passengers;
                        getViewState().showPassengersAndExtrasTitle(FormatUtilities.getString(stringId));
                    } else {
                        getViewState().showPassengersAndExtrasTitle(FormatUtilities.getString(R.string.title_booking_extras));
                        getViewState().setPassengerAndExtrasSectionVisible(hasExtras);
                    }
                });
        getViewState().setPassengersVisible(!booking.getServiceRecord().isCourier());
        List<String> extras = booking.getBookingExtras();
        if (CollectionUtils.isNotEmpty(extras)) {
            // Sorts the booking's extras list in place, then shows one extra per line; an empty or
            // null list shows the "no extras" text.
            Collections.sort(extras);
            getViewState().showBookingExtras(StringUtils.join(extras, "\n"));
        } else {
            getViewState().showBookingExtras(FormatUtilities.getString(R.string.no_extras));
        }
    }

    private void populatePrice() {
        // Running price for active bookings; populateFinalPrice covers the inactive ones, so at
        // most one of the two labels is visible.
        boolean priceVisible = BookingStatus.isActive(booking.getStatus()) && booking.getPrice() != null && !booking.getPrice().isEmpty();
        getViewState().setPriceLabelVisible(priceVisible);
        if (priceVisible) {
            String formattedPrice = formatUtilities.formatPrice(booking.getPrice(), null);
            getViewState().showPriceLabel(FormatUtilities.getString(R.string.total_price, formattedPrice));
        }
    }

    private void populateFinalPrice() {
        boolean finalPriceVisible = !BookingStatus.isActive(booking.getStatus()) && booking.getPrice() != null && !booking.getPrice().isEmpty();
        getViewState().setFinalPriceVisible(finalPriceVisible);
        if (finalPriceVisible) {
            // Final price is the formatted total plus a suffix chosen by the booking's price
            // visibility type, or by the global setting when the booking has none.
            String prices = formatUtilities.formatCurrency(booking.getTotalPrice()) + formatUtilities.getPriceSuffix(getBestPriceVisibleTypeAvailable(booking.getPriceVisibleType()));
            getViewState().showFinalPrice(prices);
            if (booking.getLoyaltyCardAmount() > 0) {
                getViewState().setFinalPriceWithoutDiscountVisible(true);
                // With a loyalty discount, the struck-out price is the booking price formatted
                // with the loyalty amount passed as a negative adjustment.
                String priceWithoutDiscount = formatUtilities.formatPriceWithDiscount(booking.getPrice(), booking.getStatus(), -booking.getLoyaltyCardAmount());
                getViewState().setFinalPriceWithoutDiscount(priceWithoutDiscount);
            } else {
                getViewState().setFinalPriceWithoutDiscountVisible(false);
            }
        }
    }

    private PriceVisibleType getBestPriceVisibleTypeAvailable(PriceVisibleType bookingPriceVisibleType) {
        return bookingPriceVisibleType == null ? propertiesProvider.getPriceVisibleType() : bookingPriceVisibleType;
    }

    private void populateRating() {
        // Both flags share the settings and rateable checks and differ only on saved answers, so
        // the rate button and the existing rating never show together.
        boolean rateButtonVisible = propertiesProvider.isDriverRatingEnabled() && booking.isRateable() && !booking.hasRatingAnswers();
        boolean ratingVisible = propertiesProvider.isDriverRatingEnabled() && booking.isRateable() && booking.hasRatingAnswers();
        getViewState().setRateButtonVisible(rateButtonVisible);
        getViewState().setRatingVisible(ratingVisible);
        if (ratingVisible) {
            getViewState().showRating(booking.getAverageRating(), booking.getRatingComment());
        }
    }

    /**
     * For BOOKED bookings the driver line shows placeholder text (allocating for ASAP, not yet
     * assigned otherwise), and vehicle name and number stay empty; the line hides if that
     * placeholder is blank. Other statuses show the real driver name, which the booking formats
     * according to whether the service hides driver info.
     */
    private void populateDriverAndVehicle() {
        String driverName;
        String vehicleName = "";
        String vehicleNumber = "";
        boolean driverNameVisible = true;

        if (BookingStatus.BOOKED.equals(booking.getStatus())) {
            if (booking.isAsap()) {
                driverName = FormatUtilities.getString(R.string.allocating_your_driver);
            } else {
                driverName = FormatUtilities.getString(R.string.driver_not_assigned_yet);
            }
            driverNameVisible = StringUtils.isNotBlank(driverName);
        } else {
            driverName = booking.getDriverName(!booking.getServiceRecord().isHideDriverInfo());
            vehicleName = booking.getBookingDetailsVehicleDescription();
            vehicleNumber = booking.getVehicleRegNumber();
        }

        getViewState().showVehicleName(vehicleName);
        getViewState().showVehicleRegNumber(vehicleNumber);
        getViewState().setDriverNameVisible(driverNameVisible);
        getViewState().showDriverName(driverName);
    }

    /**
     * Trackable statuses redraw from scratch and request the route on every populate, resetting
     * loadedRoute so that after tracking ends one full redraw with a route request happens. For
     * example, an ON_ROUTE booking that completes draws and requests once, and every later update
     * keeps the camera position.
     */
    private void populateMap() {
        if (BookingStatus.isTrackable(booking.getStatus())) {
            showMapDetails(booking, false);
            loadRouteIfSettingIsOn(booking);
            loadedRoute = false;
        } else if (!loadedRoute) {
            showMapDetails(booking, false);
            loadRouteIfSettingIsOn(booking);
            loadedRoute = true;
        } else {
            showMapDetails(booking, true);
        }
    }

    /**
     * Builds the polling chain once per live subscription. Each tick of the current interval
     * fetches vehicle info, asking for the route only when route display is enabled and the status
     * is trackable. Because Observable.interval waits one full period, the first request comes one
     * period after each new interval value.
     */
    private void subscribeToVehicleInfo() {
        if (vehicleInfoSubscription == null || vehicleInfoSubscription.isUnsubscribed()) {
            vehicleInfoSubscription = vehicleInfoIntervalSubject.switchMap(aLong -> Observable.interval(aLong, TimeUnit.SECONDS))
                    .flatMap(aLong -> {
                        boolean needToGetRoute = propertiesProvider.isDisplayRoute() && BookingStatus.isTrackable(booking.getStatus());
                        return wsClient.getVehicleInfo(booking.getRemoteId(), needToGetRoute);
                    }).subscribeOn(Schedulers.io())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(
                                    throwable -> {
                                        if (throwable instanceof CommunicationException && ((CommunicationException) throwable).isNetworkError()) {
                                            return Observable.just(null).compose(Transformers.repeatWhenInternetAvailable());
                                        }
                                        return Observable.just(null);
                                    });
                        }
                    }, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(vehicleInfoResponse -> {
                        RoutePoint vehiclePosition = vehicleInfoResponse.getVehiclePosition();
                        if (vehicleInfoResponse.getEta() != null) {
                            booking.setEta(vehicleInfoResponse.getEta().intValue());
                        }

                        // Stores the vehicle position and heading on the booking and redraws, so
                        // handleStopPoints places the driver pin from this point.
                        booking.setMapPoint(new MapPoint(vehiclePosition.getLat(), vehiclePosition.getLng(), vehicleInfoResponse.getHeading()));
                        showMapDetails(booking, false);

                        if (CollectionUtils.isNotEmpty(vehicleInfoResponse.getBookingRoute())) {
                            showBookingRoute(vehicleInfoResponse.getBookingRoute());
                        }

                        String receivedStatus = vehicleInfoResponse.getStatus();
                        String localStatus = booking.getStatus().getJsonName();
                        // A server status that differs from the local one triggers an immediate
                        // sync; the resulting database update then reloads the booking through
                        // subscribeToBookingUpdates.
                        if (!localStatus.equalsIgnoreCase(receivedStatus)) {
                            syncProcessor.launchPeriodicSynchronisation(0);
                        }
                    }, e -> ApplicationLog.e(TAG, "getVehicleInfo failed", e));
        }
    }

    /**
     * Fluent setter; the listener is called on every load and reload, so it must be set before
     * attachBooking.
     */
    public CreatedBookingPresenter attachPhotoPresenter(OnBookingLoadedListener photoPresenter) {
        this.photoPresenter = photoPresenter;
        return this;
    }

    /**
     * Fluent setter; populateCreatedBookingDetails binds through this presenter on every populate,
     * so it must be set before attachBooking.
     */
    public CreatedBookingPresenter attachBookingDetailsPresenter(BookingDetailsPresenter bookingDetailsPresenter) {
        this.bookingDetailsPresenter = bookingDetailsPresenter;
        return this;
    }

    public void onSendReceiptClicked() {
        logAnalyticsEvent("booking_operations_option_selected", "send_receipt");
        // Passes the user's email, booking id and cash flag so the receipt screen can prefill and
        // choose its flow.
        getViewState().openSendReceiptScreen(loginManager.getCurrentUser().getEmail(), booking.getRemoteId(), booking.isCash());
    }

    public void onEditBookingClicked() {
        try {
            // Builds an editing session from the current user and booking; a ValidationException,
            // for example when the booking can no longer be changed, shows a modal titled with the
            // booking number instead.
            BookingBusinessLogic bookingBusinessLogic = BookingBusinessLogic.editBooking(loginManager.getCurrentUser(), booking, bookingDataBaseHelper);
            getViewState().openBookingEditor(bookingBusinessLogic);
            logAnalyticsEvent("booking_operations_option_selected", "edit");
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    public void onRepeatBookingClicked() {
        try {
            // Same validation-and-open pattern as editing, but builds a repeat of this booking.
            BookingBusinessLogic bookingBusinessLogic = BookingBusinessLogic.repeatBooking(loginManager.getCurrentUser(), booking, bookingDataBaseHelper);
            getViewState().repeatBooking(bookingBusinessLogic);
            logAnalyticsEvent("booking_operations_option_selected", "repeat");
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    public void onReturnBookingClicked() {
        try {
            // Same pattern again, building a return journey from this booking.
            BookingBusinessLogic bookingBusinessLogic = BookingBusinessLogic.returnBooking(loginManager.getCurrentUser(), booking, bookingDataBaseHelper);
            getViewState().returnBooking(bookingBusinessLogic);
            logAnalyticsEvent("booking_operations_option_selected", "return");
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    /**
     * Validates only that cancellation is allowed; the request itself is sent from
     * onCancelBookingSureClicked after the user confirms the dialog.
     */
    public void onCancelBookingClicked() {
        try {
            BookingBusinessLogic.validateBookingChangesAbility(booking, BookingBusinessLogic.ACTION_CANCEL);
            logAnalyticsEvent("booking_operations_option_selected", "cancel");
            getViewState().showAreYouSureCancelDialog(FormatUtilities.getString(R.string.are_you_sure_cancel));
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    /**
     * The subject replays the last loaded booking, so the map is drawn at once if loading already
     * finished, and again on each later load.
     */
    public void onMapReady() {
        loadedBookingSubject.subscribe(booking -> {
            showMapDetails(booking, true);
        });
    }

    /**
     * Takes only the first response. A refused cancellation shows the server's message in a dialog
     * titled with the booking number, and a request error is wrapped in a BookingException for the
     * modal.
     */
    private void tryToCancelBooking() {
        wsClient.cancelBooking(booking)
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cancellationResultResponse -> {
                    if (cancellationResultResponse.isCancelled()) {
                        logAnalyticsEvent("CancelBooking", null);
                        completeBookingCancellation(cancellationResultResponse);
                    } else {
                        getViewState().showCancelDialog(
                                FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())),
                                cancellationResultResponse.getMessage());
                    }
                }, e -> getViewState().showModalError(new BookingException(e), FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))));
    }

    /**
     * Applies the response to the booking and saves it on the io scheduler, then navigates on the
     * main thread by the resulting status: CANCELLED goes to pickup, COA goes to rating when
     * driver rating is enabled and to pickup otherwise, and any other status leaves the screen as
     * is.
     */
    private void completeBookingCancellation(CancellationResultResponse response) {
        Observable.fromCallable(() -> applyChangesToBooking(response, booking))
                .subscribeOn(Schedulers.io())
                .flatMap(this::saveBooking)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booking -> {
                    switch (booking.getStatus()) {
                        case CANCELLED:
                            getViewState().openPickupScreen();
                            break;
                        case COA:
                            if (propertiesProvider.isDriverRatingEnabled()) {
                                getViewState().openRatingScreen(booking.getRemoteId());
                            } else {
                                getViewState().openPickupScreen();
                            }
                            break;
                    }
                }, e -> getViewState().showModalError(e instanceof BookingException ? (BookingException) e : new BookingException(e),
                        FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))));
    }

    @NonNull
    private Observable<? extends Booking> saveBooking(Booking booking) {
        try {
            AbstractMerger bookingMerger = MergerFactory.getInstance().createMerger(Booking.class);
            bookingMerger.init(null, bookingDataBaseHelper);
            bookingMerger.processServerOnly(Utilities.asList(booking));
            return Observable.just(booking);
        } catch (SQLException e) {
            return Observable.error(e);
        }
    }

    /**
     * Mutates and returns the passed booking, copying only status and price from the response's
     * booking.
     */
    public Booking applyChangesToBooking(CancellationResultResponse response, Booking booking) {
        booking.setStatus(response.getBooking().getStatus());
        booking.setPrice(response.getBooking().getPrice());
        return booking;
    }

    public void onOptionsClick() {
        ApplicationLog.logEvent("JobScreenMenu", null);
        // The menu receives receipt availability, whether the booking is active, and whether it is
        // paid in cash.
        getViewState().openOptionsMenu(isSendReceiptAvailable(booking), BookingStatus.isActive(booking.getStatus()), booking.isCash());
    }

    /**
     * Cash receipts need a COMPLETED booking; credit and PayPal receipts need any inactive status;
     * every other payment method gets none.
     */
    private boolean isSendReceiptAvailable(Booking booking) {
        boolean isAvailable;
        switch (booking.getMethodOfPayment()) {
            case CASH:
                isAvailable = booking.getStatus() == BookingStatus.COMPLETED;
                break;
            case CREDIT:
            case PAYPAL:
                isAvailable = !BookingStatus.isActive(booking.getStatus());
                break;
            default:
                isAvailable = false;
        }
        return isAvailable;
    }

    public void onRateBookingClick() {
        getViewState().openRatingScreen(booking.getRemoteId());
    }

    /**
     * Does nothing when the booking has no tracking link; otherwise the shared text combines the
     * company name and the link.
     */
    public void onShareTrackingClick() {
        if (StringUtils.isNotBlank(booking.getTrackingLink())) {
            String companyName = FormatUtilities.getString(R.string.company_name);
            getViewState().shareLink(FormatUtilities.getString(R.string.track_my_journey, companyName, booking.getTrackingLink()));
        }
    }

    /**
     * Created once per live subscription; the display-route setting is checked when each booking
     * arrives, not when subscribing. An error ends the subscription, and onResume creates a new
     * one that replays the last queued booking.
     */
    private void subscribeToLoadRoute() {
        if (routeSubscription == null || routeSubscription.isUnsubscribed()) {
            routeSubscription = loadRouteSubject
                    .filter(booking -> propertiesProvider.isDisplayRoute())
                    .flatMap(booking -> wsClient.getBookingRoute(booking.getRemoteId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(routePointRecords -> showBookingRoute(routePointRecords),
                            e -> ApplicationLog.e(TAG, "Route load failed", e));
        }
    }

    /**
     * Stops give the marker positions and the route records give the path line, both sent together
     * so the view draws them as one route.
     */
    private void showBookingRoute(List<RoutePointRecord> route) {
        List<BookingStop> bookingStops = booking.getStops();
        ArrayList<LatLng> points = new ArrayList<>(bookingStops.size());
        List<LatLng> routeLatLng = new ArrayList<>(bookingStops.size());
        for (BookingStop stop : bookingStops) {
            points.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
        }
        for (RoutePointRecord record : route) {
            routeLatLng.add(new LatLng(record.lat, record.lng));
        }
        getViewState().showBookingRoute(points, routeLatLng);
    }

    private void loadRouteIfSettingIsOn(Booking booking) {
        loadRouteSubject.onNext(booking);
    }

    /**
     * Clears everything first, so each call fully redraws markers and stops.
     */
    private void showMapDetails(Booking booking, boolean needToKeepPosition) {
        getViewState().clearMap();

        handleStopPoints(booking, needToKeepPosition);
    }

    /**
     * ALLOCATED shows the driver pin with the ETA to pickup and adds no stops; ARRIVED shows the
     * pin and pickup; ON_ROUTE shows the pin if a position is known and the next stop if any;
     * other statuses, including null, show every stop, and the non-null ones also clear the driver
     * marker.
     */
    private void handleStopPoints(Booking booking, boolean needToKeepPosition) {
        List<LatLng> stopPoints = new ArrayList<>(booking.getStops().size());
        BookingStop pickUpStop = booking.getPickupStop();
        if (booking.getStatus() != null) {
            switch (booking.getStatus()) {
                case ALLOCATED:
                    getViewState().showPinWithEta(getEtaString(pickUpStop.getEta()), booking.getMapPoint(), pickUpStop.getLatitude(), pickUpStop.getLongitude());
                    break;
                case ARRIVED:
                    getViewState().showPinWithoutEta(booking.getMapPoint());
                    stopPoints.add(new LatLng(pickUpStop.getLatitude(), pickUpStop.getLongitude()));
                    break;
                case ON_ROUTE:
                    BookingStop nextStop = booking.getNextStop();
                    if (booking.getMapPoint() != null) {
                        getViewState().showPinWithoutEta(booking.getMapPoint());
                    }
                    if (nextStop != null) {
                        stopPoints.add(new LatLng(nextStop.getLatitude(), nextStop.getLongitude()));
                    }
                    break;
                default:
                    for (BookingStop stop : booking.getStops()) {
                        stopPoints.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
                    }
                    getViewState().clearDriverMarker();
                    break;
            }
        } else {
            for (BookingStop stop : booking.getStops()) {
                stopPoints.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
            }
        }
        getViewState().showStopsOnMap(stopPoints, needToKeepPosition);
    }

    /**
     * Converts seconds to whole minutes, rounding up: 125 gives 2 with remainder 5, so 3; 120
     * gives exactly 2. Negative values round toward zero, so -30 gives "0", and only ETAs of -60
     * or less give "?".
     */
    private String getEtaString(int eta) {
        int result = eta / 60;
        if (eta % 60 > 0) {
            result++;
        }
        return result >= 0 ? String.valueOf(result) : "?";
    }

    /**
     * The update signal is sent even before a booking is loaded; the filter in
     * subscribeToBookingUpdates drops it then, and the subject keeps it for later replay.
     */
    public void onResume() {
        onReceiveUpdate();
        if (booking != null) {
            handleGetVehicleInfoSubscription();
            subscribeToLoadRoute();
        }
    }

    /**
     * Polling, route loading and sync stop while paused, but the booking-update subscription stays
     * until onDestroy.
     */
    public void onPause() {
        syncProcessor.postStop();
        unsubscribe(vehicleInfoSubscription);
        unsubscribe(routeSubscription);
    }

    /**
     * External hook for new booking data; each call reloads the booking from the database through
     * subscribeToBookingUpdates.
     */
    public void onReceiveUpdate() {
        onReceiveUpdateSubject.onNext(null);
    }

    /**
     * Reloads by remote id on each signal and repopulates the screen. An empty result finishes the
     * activity. Like the other subscriptions, it is created only when none is live, so repeated
     * loads do not stack reloads.
     */
    private void subscribeToBookingUpdates() {
        if (bookingUpdatesSubscription == null || bookingUpdatesSubscription.isUnsubscribed()) {
            bookingUpdatesSubscription = onReceiveUpdateSubject
                    .filter(aVoid -> booking != null)
                    .flatMap( aVoid -> bookingDataBaseHelper.getBooking(booking.getRemoteId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bookingUpdated -> {
                        if (bookingUpdated == null) {
                            ApplicationLog.e(TAG, "ECHO-17029");
                            getViewState().finishActivity();
                            return;
                        }
                        this.booking = bookingUpdated;
                        this.photoPresenter.onBookingLoaded(this.booking);
                        populateCreatedBookingDetails();
                    });
        }
    }

    public void onCancelBookingConfirmClicked() {
        // Marks the local booking as cancelled-on-arrival before sending;
        // completeBookingCancellation overwrites the status with the server's on success.
        booking.setStatus(BookingStatus.COA);
        tryToCancelBooking();
    }

    /**
     * A copy or repeat created elsewhere opens the confirmed-booking screen for the new booking.
     */
    public void onCopyOrRepeatCreated(Booking booking) {
        getViewState().openConfirmedBooking(booking);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe(bookingUpdatesSubscription);
    }

    /**
     * Tolerates null and already-stopped subscriptions, so the lifecycle methods can call it
     * before anything has subscribed.
     */
    private void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void onCancelBookingSureClicked() {
        tryToCancelBooking();
    }

    public void onBookingRated() {
    }

    /**
     * With DRIVER the driver's own phone is used, with DRIVER_DC the driver-connect number; when
     * callDriver is false, or for any other setting, the company phone is dialled.
     */
    public void onCallClick() {
        String phoneNumber;
        switch (propertiesProvider.getDriverConnectStatus()) {
            case DRIVER:
                phoneNumber = callDriver ? booking.getDriverPhone() : propertiesProvider.getCompanyPhone();
                break;
            case DRIVER_DC:
                phoneNumber = callDriver ? propertiesProvider.getDriverConnectPhone() : propertiesProvider.getCompanyPhone();
                break;
            default:
                phoneNumber = propertiesProvider.getCompanyPhone();
                break;
        }
        getViewState().callNumber(phoneNumber);
    }

    /**
     * Builds the analytics bundle from the current booking, so it needs a loaded booking with at
     * least one stop, because the first and last stop addresses are read by index. The option key
     * is added only when a value is given.
     */
    private void logAnalyticsEvent(String event, String option) {
        ApplicationLog.logEvent(event, new BundleBuilder()
                .put("service", StringUtils.defaultString(booking.getServiceName()))
                .put("response_time", booking.getResponseTime())
                .put("response_time_lower", booking.getResponseTimeLower())
                .put("job_id", booking.getRemoteId().longValue())
                .put("count_of_stops", booking.getStops().size())
                .put("count_of_extras", booking.getBookingExtras().size())
                .put("count_of_pax", booking.getNotZeroPassengerCount())
                .put("mop", formatUtilities.formatPayment(booking.getMethodOfPayment()))
                .put("value", formatUtilities.formatPrice(booking.getPrice(), null))
                .put("first_stop", StringUtils.defaultString(booking.getStops().get(0).getAddress()))
                .put("last_stop", StringUtils.defaultString(booking.getStops().get(booking.getStops().size() - 1).getAddress()))
                .putNotEmpty("option", option)
                .build());
    }
}
