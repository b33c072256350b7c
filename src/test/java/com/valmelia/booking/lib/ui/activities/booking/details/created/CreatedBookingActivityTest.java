/*
 * Tests CreatedBookingActivity, the screen for an already placed booking, against a local
 * BookingServer with account 7 signed in. store writes each booking both to the server and to the
 * local database. open shows it and waits until both stop addresses appear. Tests then check the
 * views, the map read through map, the popup menu and dialogs, and the intents popped by started.
 * Two tests call presenter and status helpers directly, and the last one parses and parcels
 * BookingVehicleInfoResponse.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import static com.valmelia.booking.lib.model.BookingStatus.*;
import static com.valmelia.booking.lib.store.database.BookingDataBaseHelperTest.json;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.inject.Injector;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookerConnectSettingType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.BookingVehicleInfoResponse;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.rating.RatingActivity;
import com.valmelia.booking.lib.ui.activities.home.HomeActivity;
import com.valmelia.booking.server.BookingServer;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class CreatedBookingActivityTest {
    private BookingServer server;
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        server = BookingServer.start();
        server.addAccount(7, "A7", "a@b.c", "pw", true, "BUSINESS");
        injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        // Logs in through WsClient against the server and stores the result as the current user.
        injector.getInstance(AuthDataStorage.class)
                .setCurrentUser(injector.getInstance(WsClient.class).login("a@b.c", "pw").toBlocking().first());
    }

    @After
    public void tearDown() {
        // Stops synchronisation before the server goes away.
        injector.getInstance(SyncProcessor.class).postStop();
        server.stop();
    }

    /**
     * Stop ids are the booking id followed by 1 or 2, so booking 5 gets stops 51 and 52. The
     * pickup eta is 125 s, and the two stops set the map's bounds.
     */
    private static String booking(long id, String status) {
        return "{'id':" + id + ",'status':'" + status + "','date':1700000000000,'price':'12.50','totalPrice':14,"
                + "'methodOfPayment':'CASH','driver':{'name':'Bob','phone':'+4471'},'vehicleDescription':'Black Prius',"
                + "'vehicleRegNumber':'AB12 CDE','stops':[{'id':" + id + "1,'type':'PICKUP','address':'A','lat':51.5,"
                + "'lng':-0.1,'eta':125},{'id':" + id + "2,'type':'DROPOFF','address':'B','lat':51.6,'lng':-0.2}]}";
    }

    private void store(long id, String status) throws Exception {
        // The server copy needs real double quotes; the local copy goes through json, which makes
        // that replacement itself.
        server.addBooking(7, booking(id, status).replace('\'', '"'));
        injector.getInstance(BookingDataBaseHelper.class).createOrUpdateBooking(json(booking(id, status), Booking.class));
    }

    /** Opens the stored booking's screen and waits until it is filled. */
    private CreatedBookingActivity open(long id) throws Exception {
        CreatedBookingActivity activity = Robolectric.buildActivity(CreatedBookingActivity.class,
                CreatedBookingActivity.intent(RuntimeEnvironment.getApplication(), id)).setup().get();
        // Both stop addresses joined by a newline mark the screen as filled.
        await(() -> text(activity, R.id.stops).equals("A\nB"));
        return activity;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 400 × 20 ms, eight seconds in all, and idles the main looper so that posted
        // results arrive.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(CreatedBookingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(CreatedBookingActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static GoogleMap map(CreatedBookingActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    private static void clickMenu(CreatedBookingActivity a, int id) {
        a.findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the item found by id, instead of tapping
        // it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Intent started() throws InterruptedException {
        // Waits until an activity start is queued, then takes it off the queue.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void allocatedBookingShowsDriverPriceStatusRouteAndCallsCompany() throws Exception {
        store(5, "ALLOCATED");
        server.setRoute(5, "[{\"lat\":51.5,\"lng\":-0.1},{\"lat\":51.55,\"lng\":-0.15}]");
        CreatedBookingActivity activity = open(5);
        assertEquals("Bob Black Prius AB12 CDE", text(activity, R.id.driver_name) + " " + text(activity, R.id.vehicle_name)
                + " " + text(activity, R.id.vehicle_reg_number));
        assertEquals("Total price: £12.50", text(activity, R.id.price_label));
        assertEquals("Allocated", text(activity, R.id.booking_status));
        // 125 s shows as 3 min, rounded up from about 2.1 minutes.
        assertEquals("3 min", text(activity, R.id.eta));
        assertFalse(shown(activity, R.id.final_price) || shown(activity, R.id.rate_button));
        GoogleMap map = map(activity);
        await(() -> !map.polylines.isEmpty());
        assertEquals(new LatLng(51.5, -0.1), map.markers.get(0).getPosition());
        assertEquals("3 min", map.markers.get(0).title);
        // The camera bounds span both stops. Southwest takes the smaller latitude 51.5 and the
        // smaller longitude -0.2; northeast takes the larger 51.6 and -0.1.
        assertEquals(new LatLng(51.5, -0.2), map.camera.bounds.southwest);
        assertEquals(new LatLng(51.6, -0.1), map.camera.bounds.northeast);
        // The route set on the server gives a two-point polyline.
        assertEquals(2, map.polylines.get(0).points.size());

        assertEquals("Call us", text(activity, R.id.call_button));
        activity.findViewById(R.id.call_button).performClick();
        Intent call = started();
        // Action and data are compared as one string. While the booking is ALLOCATED, the button
        // reads Call us and dials this number, not the driver's.
        assertEquals(Intent.ACTION_DIAL + " tel:+442070000000", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void onRouteCallsDriverOrDriverConnectAndPollsTheVehicle() throws Exception {
        store(6, "ON_ROUTE");
        CreatedBookingActivity activity = open(6);
        assertEquals("Call driver", text(activity, R.id.call_button));
        activity.findViewById(R.id.call_button).performClick();
        assertEquals("tel:+4471", started().getDataString());
        // Re-initialises the presenter with a properties provider that reports DRIVER_DC. The
        // driver name is then blanked, so its return after onReceiveUpdate shows that the screen
        // was refreshed.
        activity.presenter.init(injector.getInstance(LoginManager.class), injector.getInstance(WsClient.class),
                injector.getInstance(BookingDataBaseHelper.class), injector.getInstance(SyncProcessor.class),
                new BookingPropertiesProvider() {
                    @Override
                    public BookerConnectSettingType getDriverConnectStatus() {
                        return BookerConnectSettingType.DRIVER_DC;
                    }
                });
        ((TextView) activity.findViewById(R.id.driver_name)).setText("");
        activity.presenter.onReceiveUpdate();
        await(() -> text(activity, R.id.driver_name).equals("Bob"));
        activity.findViewById(R.id.call_button).performClick();
        // With that setting, the call goes to this number instead of the driver's +4471.
        assertEquals("tel:+442070000001", started().getDataString());

        // The server has moved on: the poll places the driver and a sync brings the new status.
        server.addBooking(7, booking(6, "ARRIVED").replace('\'', '"'));
        server.setVehicle(6, 51.52, -0.12, null, null, "arrived");
        GoogleMap map = map(activity);
        // A marker at the server's new vehicle position 51.52, -0.12 shows that the poll result
        // was applied.
        await(() -> map.markers.stream().map(Marker::getPosition).anyMatch(new LatLng(51.52, -0.12)::equals));
        await(() -> text(activity, R.id.booking_status).equals("Arrived"));
    }

    @Test
    public void completedBookingOpensRatingOnceAndRefusesEdit() throws Exception {
        store(7, "COMPLETED");
        CreatedBookingActivity activity = open(7);
        // Opening a completed booking starts RatingActivity at once.
        assertEquals(RatingActivity.class.getName(), started().getComponent().getClassName());
        await(() -> shown(activity, R.id.final_price));
        // The shown amount is totalPrice 14, not price 12.50.
        assertEquals("£14.00 incl. VAT", text(activity, R.id.final_price));
        assertTrue(shown(activity, R.id.rate_button) && !shown(activity, R.id.price_label) && !shown(activity, R.id.call_button));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        shadowOf(Looper.getMainLooper()).idle();
        // Edit on a completed booking only shows a refusal dialog.
        assertEquals("This booking can no longer be edited.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        CreatedBookingActivity again = open(7);
        await(() -> shown(again, R.id.rate_button));
        // Reopening the same booking queues no second rating start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Without a price, the final price stays hidden.
        String unpriced = booking(8, "COMPLETED").replace("'price':'12.50',", "");
        // totalPrice 14 is still present in this copy.
        server.addBooking(7, unpriced.replace('\'', '"'));
        injector.getInstance(BookingDataBaseHelper.class).createOrUpdateBooking(json(unpriced, Booking.class));
        CreatedBookingActivity withoutPrice = open(8);
        await(() -> shown(withoutPrice, R.id.rate_button));
        assertFalse(shown(withoutPrice, R.id.final_price));
    }

    @Test
    public void cancelEndsOnHomeOrAfterRefusalOnRating() throws Exception {
        store(8, "ALLOCATED");
        CreatedBookingActivity activity = open(8);
        clickMenu(activity, R.id.menu_cancel);
        clickYes();
        // Confirming cancel on an ALLOCATED booking opens HomeActivity and leaves the booking
        // CANCELLED on the server.
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(server.getBookingJson(8).contains("\"CANCELLED\""));

        store(9, "BOOKED");
        CreatedBookingActivity refused = open(9);
        // The server now refuses plain cancellation with a message. Confirming that dialog too
        // leads to RatingActivity and leaves the status COA on the server.
        server.setCancellable(9, false, "A fee applies now.");
        clickMenu(refused, R.id.menu_cancel);
        clickYes();
        // String.valueOf turns the dialog's CharSequence message into a String so that equals can
        // match it; a null message becomes "null".
        await(() -> "A fee applies now.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        clickYes();
        assertEquals(RatingActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(server.getBookingJson(9).contains("\"COA\""));
    }

    @Test
    public void etaRoundsUpAndStatusRules() throws Exception {
        // getEtaString is private, so it is called by reflection on a fresh presenter.
        Method eta = CreatedBookingPresenter.class.getDeclaredMethod("getEtaString", int.class);
        eta.setAccessible(true);
        CreatedBookingPresenter presenter = new CreatedBookingPresenter();
        String shown = "";
        for (int seconds : new int[]{125, 120, 0, -90}) {
            shown += eta.invoke(presenter, seconds);
        }
        // The four results join into 320?: 125 s rounds up to 3, 120 s stays 2, 0 stays 0, and -90
        // gives ?.
        assertEquals("320?", shown);
        // A null status counts as active, and COA counts as both rateable and cancelled.
        assertTrue(beforeArrived(ON_ROUTE) && !beforeArrived(ARRIVED) && isActive(null) && !isActive(COA));
        assertTrue(isRateable(COA) && !isRateable(CANCELLED) && isCancelled(COA) && !isCancelled(COMPLETED));
    }

    @Test
    public void vehicleInfoFromJsonAndThroughParcel() {
        BookingVehicleInfoResponse info = json("{'eta':300,'heading':90.5,'status':'on route',"
                + "'vehiclePosition':{'lat':1.5,'lng':2.5},'bookingRoute':[{'lat':3,'lng':4}]}", BookingVehicleInfoResponse.class);
        // Heading keeps its fraction, and the route longitude 4 reads back as 4.0.
        assertEquals("300 90.5 4.0", info.getEta() + " " + info.getHeading() + " " + info.getBookingRoute().get(0).lng);

        Parcel parcel = Parcel.obtain();
        json("{'status':'arrived','vehiclePosition':{'lat':1.5,'lng':2.5},'bookingRoute':[{'lat':3,'lng':4}]}", BookingVehicleInfoResponse.class).writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first written value instead of past the
        // end of the data.
        parcel.setDataPosition(0);
        BookingVehicleInfoResponse copy = BookingVehicleInfoResponse.CREATOR.createFromParcel(parcel);
        // The absent eta and heading stay null through the parcel, while status, position and
        // route come back intact.
        assertTrue(copy.getEta() == null && copy.getHeading() == null && copy.getStatus().equals("arrived"));
        assertEquals(2.5, copy.getVehiclePosition().getLng(), 0);
        assertEquals(4, copy.getBookingRoute().get(0).lng, 0);
    }
}
