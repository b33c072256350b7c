package com.valmelia.booking.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.network.http.response.BookingVehicleInfoResponse;
import com.valmelia.booking.lib.network.http.response.CancellationResultResponse;
import com.valmelia.booking.server.BookingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import roboguice.RoboGuice;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {
    private static final String EMAIL = "a@x.org";

    private BookingServer server;
    private Injector injector;
    private WsClient client;

    @Before
    public void setUp() throws Exception {
        server = BookingServer.start();
        server.addAccount(7, "A7", EMAIL, "secret", false, "PERSONAL");
        injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        client = injector.getInstance(WsClient.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T get(Observable<T> call) {
        return call.toBlocking().single();
    }

    private static BookingException refusal(Observable<?> call) {
        try {
            get(call);
        } catch (RuntimeException e) {
            return (BookingException) e.getCause();
        }
        throw new AssertionError();
    }

    @Test
    public void loginAndResend() {
        BookingException e = refusal(client.login(EMAIL, "secret"));
        assertEquals(1002, e.getCode());
        assertEquals("Your account is not activated yet", e.getCustomErrorMessage());
        assertNull(get(client.resendActivationLink(EMAIL)));
        assertEquals(1, server.getResentLinks(EMAIL));
        server.setActivated(EMAIL, true);
        assertEquals(1001, refusal(client.login(EMAIL, "wrong")).getCode());
        User user = get(client.login(EMAIL, "secret"));
        assertEquals(7, user.getAccountId());
        assertEquals(Profile.PERSONAL, user.getProfile());
    }

    @Test
    public void bookingsAndCancel() {
        server.setActivated(EMAIL, true);
        server.addBooking(7, "{id: 1, status: 'ON_ROUTE', price: '12.50', date: 1700000000000}");
        server.addBooking(7, "{id: 2, status: 'BOOKED'}");
        server.addBooking(8, "{id: 3, status: 'BOOKED'}");
        injector.getInstance(AuthDataStorage.class).setCurrentUser(get(client.login(EMAIL, "secret")));
        List<Booking> bookings = get(client.getBookings());
        assertEquals(2, bookings.size());
        Booking first = bookings.get(0);
        assertEquals(1700000000000L, first.getDate().getTime());

        first.setStatus(BookingStatus.COA);
        CancellationResultResponse result = get(client.cancelBooking(first));
        assertTrue(result.isCancelled());
        assertEquals(BookingStatus.COA, result.getBooking().getStatus());
        assertEquals("12.50", result.getBooking().getPrice());
        assertTrue(server.getBookingJson(1).contains("\"COA\""));

        server.setCancellable(2, false, "Too late");
        result = get(client.cancelBooking(bookings.get(1)));
        assertFalse(result.isCancelled());
        assertEquals("Too late", result.getMessage());
    }

    @Test
    public void routeAndVehicleInfo() {
        server.addBooking(7, "{id: 5, status: 'ON_ROUTE'}");
        server.setRoute(5, "[{lat: 51.5, lng: -0.1}, {lat: 51.6, lng: -0.2}]");
        server.setVehicle(5, 51.55, -0.15, 90.0, 120L, "on route");
        List<RoutePointRecord> route = get(client.getBookingRoute(5L));
        assertEquals(2, route.size());
        assertEquals(-0.2, route.get(1).lng, 0);

        BookingVehicleInfoResponse info = get(client.getVehicleInfo(5L, false));
        assertEquals(51.55, info.getVehiclePosition().getLat(), 0);
        assertEquals(120L, (long) info.getEta());
        assertEquals("on route", info.getStatus());
        assertNull(info.getBookingRoute());
        assertEquals(51.6, get(client.getVehicleInfo(5L, true)).getBookingRoute().get(1).lat, 0);
        assertEquals(1004, refusal(client.getBookingRoute(6L)).getCode());
    }

    @Test
    public void unreachableServer() {
        server.stop();
        assertTrue(((CommunicationException) refusal(client.resendActivationLink(EMAIL))).isNetworkError());
    }
}
