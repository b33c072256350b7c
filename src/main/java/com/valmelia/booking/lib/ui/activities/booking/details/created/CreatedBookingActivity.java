/*
 * Shows one stored booking with its map, status, prices and driver, and turns clicks into
 * presenter calls. onCreate gives CreatedBookingPresenter its injected services and passes the
 * same BookingDetailsPresenter as both the photo presenter and the details presenter. It then
 * attaches the booking's remote id. The map arrives later, and only then is the presenter told it
 * is ready. While the screen is resumed, sync updates reach the presenter through updateListener.
 * The map methods keep the driver marker so that it can be removed on its own.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingReference;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;
import com.valmelia.booking.lib.ui.activities.booking.form.BookingFormActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RatingActivity;
import com.valmelia.booking.lib.ui.activities.booking.receipt.SendReceiptActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one stored booking, opened with its remote id.
 */
public class CreatedBookingActivity extends BaseActivity implements CreatedBookingView, BookingDetailsView {

    /**
     * Intent extra that holds the booking's remote id as a long.
     */
    private static final String EXTRA_REMOTE_ID = "remote_id";
    /**
     * Padding in pixels around the fitted points when the camera moves to show them.
     */
    private static final int MAP_PADDING_PX = 48;

    @InjectPresenter
    CreatedBookingPresenter presenter;

    @Inject
    private LoginManager loginManager;

    @Inject
    private WsClient wsClient;

    @Inject
    private BookingDataBaseHelper bookingDataBaseHelper;

    @Inject
    private SyncProcessor syncProcessor;

    @Inject
    private SyncProcessor.SyncNotificator syncNotificator;

    @Inject
    private BookingPropertiesProvider propertiesProvider;

    /**
     * Kept in a field so that the same instance is added in onResume and removed in onPause.
     */
    private final Runnable updateListener = () -> presenter.onReceiveUpdate();
    private MapView mapView;
    /**
     * Stays null until getMapAsync calls back. Every map method below dereferences it, so those
     * calls must come after onMapReady.
     */
    private GoogleMap map;
    /**
     * The driver's pin, kept apart from the other markers so it can be removed alone; it is null
     * when no driver pin is on the map.
     */
    private Marker driverMarker;

    /**
     * Builds the intent that opens this screen for the booking with the given remote id.
     */
    public static Intent intent(Context context, long remoteId) {
        return new Intent(context, CreatedBookingActivity.class).putExtra(EXTRA_REMOTE_ID, remoteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_created_booking);
        // The presenter receives its services before the booking is attached.
        presenter.init(loginManager, wsClient, bookingDataBaseHelper, syncProcessor, propertiesProvider);
        BookingDetailsPresenter details = new BookingDetailsPresenter(this);
        // The details presenter is attached twice, once for the photo and once for the details. A
        // missing extra gives remote id -1.
        presenter.attachPhotoPresenter(details).attachBookingDetailsPresenter(details)
                .attachBooking(getIntent().getLongExtra(EXTRA_REMOTE_ID, -1));
        mapView = findViewById(R.id.map);
        // MapView needs every activity lifecycle call forwarded, starting with onCreate and the
        // saved state. The methods below pass on start, resume, pause, stop, destroy, saved state
        // and low memory.
        mapView.onCreate(savedInstanceState);
        // The map is stored before the presenter is told it is ready, so map calls the presenter
        // makes in response find it set.
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            presenter.onMapReady();
        });
        findViewById(R.id.options).setOnClickListener(v -> presenter.onOptionsClick());
        findViewById(R.id.call_button).setOnClickListener(v -> presenter.onCallClick());
        findViewById(R.id.share_tracking).setOnClickListener(v -> presenter.onShareTrackingClick());
        findViewById(R.id.rate_button).setOnClickListener(v -> presenter.onRateBookingClick());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Sync updates reach the presenter only between onResume and onPause.
        syncNotificator.addListener(updateListener);
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        // The listener is removed first, so no update reaches the presenter after it has been
        // paused.
        syncNotificator.removeListener(updateListener);
        presenter.onPause();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item is handed to the presenter and consumed, and any other id falls through
        // to the default handling.
        switch (item.getItemId()) {
            case R.id.menu_send_receipt:
                presenter.onSendReceiptClicked();
                return true;
            case R.id.menu_edit:
                presenter.onEditBookingClicked();
                return true;
            case R.id.menu_repeat:
                presenter.onRepeatBookingClicked();
                return true;
            case R.id.menu_return:
                presenter.onReturnBookingClicked();
                return true;
            case R.id.menu_cancel:
                presenter.onCancelBookingClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new popup on every call, anchored at the options button. Edit and cancel share the
     * active flag, and repeat and return stay as the menu resource declares them.
     */
    @Override
    public void openOptionsMenu(boolean sendReceiptAvailable, boolean active, boolean cash) {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.options));
        popup.inflate(R.menu.created_booking);
        Menu menu = popup.getMenu();
        menu.findItem(R.id.menu_send_receipt).setVisible(sendReceiptAvailable);
        menu.findItem(R.id.menu_edit).setVisible(active);
        menu.findItem(R.id.menu_cancel).setVisible(active);
        // Popup clicks go through onOptionsItemSelected, so they share one switch with the
        // activity's menu items.
        popup.setOnMenuItemClickListener(this::onOptionsItemSelected);
        popup.show();
    }

    private void visible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * A null text clears the view and hides it, while any other text, even an empty one, shows it.
     */
    private void textOrHide(int id, String text) {
        text(id, text);
        visible(id, text != null);
    }

    @Override
    public void setToolbarText(String text) {
        ((EchoToolbar) findViewById(R.id.toolbar)).setTitle(text);
    }

    @Override
    public void showDriverName(String name) {
        text(R.id.driver_name, name);
    }

    @Override
    public void setDriverNameVisible(boolean visible) {
        visible(R.id.driver_name, visible);
    }

    @Override
    public void showVehicleName(String name) {
        text(R.id.vehicle_name, name);
    }

    @Override
    public void showVehicleRegNumber(String number) {
        text(R.id.vehicle_reg_number, number);
    }

    @Override
    public void setBookingStatusVisible(boolean visible) {
        visible(R.id.booking_status, visible);
    }

    @Override
    public void showBookingStatus(String status) {
        text(R.id.booking_status, status);
    }

    @Override
    public void setBookingStatusBackground(int colorId) {
        // colorId is a color resource id, resolved here through ContextCompat, and not a color
        // value.
        findViewById(R.id.booking_status).setBackgroundColor(ContextCompat.getColor(this, colorId));
    }

    @Override
    public void setBookingStatusTextColor(int colorId) {
        ((TextView) findViewById(R.id.booking_status)).setTextColor(ContextCompat.getColor(this, colorId));
    }

    @Override
    public void setCancelledStatusVisible(boolean visible) {
        visible(R.id.cancelled_status, visible);
    }

    @Override
    public void showCancelledStatus(String status) {
        text(R.id.cancelled_status, status);
    }

    @Override
    public void showCallButtonText(String text) {
        text(R.id.call_button, text);
    }

    @Override
    public void setCallButtonVisible(boolean visible) {
        visible(R.id.call_button, visible);
    }

    @Override
    public void setCallButtonDividerVisible(boolean visible) {
        visible(R.id.call_divider, visible);
    }

    @Override
    public void setShareTrackingLinkVisible(boolean visible) {
        visible(R.id.share_tracking, visible);
    }

    @Override
    public void setShareTrackingDividerVisible(boolean visible) {
        visible(R.id.share_divider, visible);
    }

    @Override
    public void setPriceLabelVisible(boolean visible) {
        visible(R.id.price_label, visible);
    }

    @Override
    public void showPriceLabel(String price) {
        text(R.id.price_label, price);
    }

    @Override
    public void setFinalPriceVisible(boolean visible) {
        visible(R.id.final_price, visible);
    }

    @Override
    public void showFinalPrice(String price) {
        text(R.id.final_price, price);
    }

    @Override
    public void setFinalPriceWithoutDiscountVisible(boolean visible) {
        visible(R.id.final_price_without_discount, visible);
    }

    @Override
    public void setFinalPriceWithoutDiscount(String price) {
        text(R.id.final_price_without_discount, price);
    }

    @Override
    public void setRateButtonVisible(boolean visible) {
        visible(R.id.rate_button, visible);
    }

    @Override
    public void setRatingVisible(boolean visible) {
        visible(R.id.rating_section, visible);
    }

    @Override
    public void showRating(float rating, String comment) {
        ((RatingBar) findViewById(R.id.rating)).setRating(rating);
        text(R.id.rating_comment, comment);
    }

    @Override
    public void setReferencesVisible(boolean visible) {
        visible(R.id.references, visible);
    }

    @Override
    public void showBookingReferences(List<BookingReference> references) {
        // A newline is added only between entries, so two references give "A: 1\nB: 2" with no
        // trailing break, and an empty list leaves the text empty.
        StringBuilder lines = new StringBuilder();
        for (BookingReference reference : references) {
            lines.append(lines.length() > 0 ? "\n" : "").append(reference.getName()).append(": ").append(reference.getValue());
        }
        text(R.id.references, lines);
    }

    @Override
    public void setPassengerAndExtrasSectionVisible(boolean visible) {
        visible(R.id.passengers_extras_section, visible);
    }

    @Override
    public void showPassengersAndExtrasTitle(String title) {
        text(R.id.passengers_extras_title, title);
    }

    @Override
    public void setPassengersVisible(boolean visible) {
        visible(R.id.passengers, visible);
    }

    @Override
    public void setBookingExtrasVisible(boolean visible) {
        visible(R.id.booking_extras, visible);
    }

    @Override
    public void showBookingExtras(String extras) {
        text(R.id.booking_extras, extras);
    }

    @Override
    public void setAddExtrasVisible(boolean visible) {
        visible(R.id.add_extras, visible);
    }

    @Override
    public void showStops(String stops) {
        text(R.id.stops, stops);
    }

    @Override
    public void showPickupTime(String pickupTime) {
        textOrHide(R.id.pickup_time, pickupTime);
    }

    @Override
    public void showEta(String eta) {
        textOrHide(R.id.eta, eta);
    }

    @Override
    public void showPassengers(String passengers) {
        text(R.id.passengers, passengers);
    }

    @Override
    public void showDriverPhoto(String photo) {
        // A null photo hides the image and skips loading, so the previously loaded image stays in
        // the hidden view.
        ImageView view = (ImageView) findViewById(R.id.driver_photo);
        view.setVisibility(photo == null ? View.GONE : View.VISIBLE);
        if (photo != null) {
            Glide.with(this).load(photo).into(view);
        }
    }

    @Override
    public void clearMap() {
        // GoogleMap.clear removes every marker and polyline, the driver's pin included, so the
        // reference is dropped too.
        map.clear();
        driverMarker = null;
    }

    @Override
    public void showPinWithEta(String eta, MapPoint driver, double pickupLat, double pickupLng) {
        // The pickup pin's title is the eta_minutes string filled with the given ETA text, and the
        // driver pin is added after it.
        map.addMarker(new MarkerOptions().position(new LatLng(pickupLat, pickupLng)).title(getString(R.string.eta_minutes, eta)));
        showPinWithoutEta(driver);
    }

    /**
     * The map was cleared before, so the driver gets a new pin where a position is known.
     */
    @Override
    public void showPinWithoutEta(MapPoint driver) {
        // With no position, nothing is added and driverMarker keeps its current value.
        if (driver != null) {
            driverMarker = map.addMarker(new MarkerOptions().position(new LatLng(driver.getLat(), driver.getLng())));
        }
    }

    @Override
    public void clearDriverMarker() {
        // Removes only the driver pin; the stops and the route stay on the map.
        if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }
    }

    @Override
    public void showStopsOnMap(List<LatLng> stops, boolean keepPosition) {
        for (LatLng stop : stops) {
            map.addMarker(new MarkerOptions().position(stop));
        }
        // The stops are always pinned, but the camera moves only when keepPosition is false. It
        // then fits the stops plus any driver pin that already exists, so the driver pin must be
        // added before this call to be included.
        if (!keepPosition) {
            List<LatLng> shown = new ArrayList<>(stops);
            if (driverMarker != null) {
                shown.add(driverMarker.getPosition());
            }
            showOnCamera(shown);
        }
    }

    @Override
    public void showBookingRoute(List<LatLng> stops, List<LatLng> route) {
        // The camera fits the stops and every route point, so a route that bends outside the stops
        // stays in view.
        map.addPolyline(new PolylineOptions().addAll(route));
        List<LatLng> shown = new ArrayList<>(stops);
        shown.addAll(route);
        showOnCamera(shown);
    }

    private void showOnCamera(List<LatLng> points) {
        // LatLngBounds.Builder.build throws when no point was included, so an empty list leaves
        // the camera where it is.
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), MAP_PADDING_PX));
    }

    @Override
    public void showModalError(BookingException e, String title) {
        // The message is ExceptionRenderer's UI text for the exception, and OK only closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(new ExceptionRenderer().getUiMessage(e))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void showAreYouSureCancelDialog(String message) {
        // A null title gives a dialog that shows only the message.
        confirm(null, message, presenter::onCancelBookingSureClicked);
    }

    /** The server refused a plain cancel: confirming cancels on arrival. */
    @Override
    public void showCancelDialog(String title, String message) {
        confirm(title, message, presenter::onCancelBookingConfirmClicked);
    }

    /**
     * Yes runs the given presenter action, and No just closes the dialog.
     */
    private void confirm(String title, String message, Runnable onYes) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onYes.run())
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public void openPickupScreen() {
        // The home screen opens and this screen finishes, so Back does not return to the booking.
        startActivity(NavigationManager.getHomeIntent(this, true));
        finish();
    }

    @Override
    public void openRatingScreen(Long remoteId) {
        startActivity(RatingActivity.intent(this, remoteId));
    }

    @Override
    public void openSendReceiptScreen(String email, Long remoteId, boolean cash) {
        startActivity(SendReceiptActivity.intent(this, email, remoteId, cash));
    }

    @Override
    public void openBookingEditor(BookingBusinessLogic logic) {
        // The editor opens with the action and remote id that the business logic carries.
        startActivity(BookingFormActivity.intent(this, logic.getAction(), logic.getRemoteId()));
    }

    /**
     * Repeating and returning both open the same editor, and what that editor does is set by the
     * action inside the given logic.
     */
    @Override
    public void repeatBooking(BookingBusinessLogic logic) {
        openBookingEditor(logic);
    }

    @Override
    public void returnBooking(BookingBusinessLogic logic) {
        openBookingEditor(logic);
    }

    @Override
    public void openConfirmedBooking(Booking booking) {
        // Opens the booking form as a copy of the given booking, identified by its remote id.
        startActivity(BookingFormActivity.intent(this, BookingBusinessLogic.ACTION_COPY, booking.getRemoteId()));
    }

    @Override
    public void shareLink(String text) {
        // The text is shared as plain text through the system chooser, which is given no title.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, null));
    }

    @Override
    public void callNumber(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer and the user still places the call, so no call
        // permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    @Override
    public void finishActivity() {
        // Only closes this screen, without starting another.
        finish();
    }
}
