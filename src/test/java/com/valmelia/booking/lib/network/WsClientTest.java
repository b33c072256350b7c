/*
 * Runs WsClient against a BookingServer started before each test with one account and stopped
 * after it. get blocks for the single item a call emits. refusal expects the call to fail and
 * returns the BookingException carried as the cause.
 */
package com.valmelia.booking.lib.network;

import static org.junit.Assert.assertTrue;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.server.BookingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {
    private static final String EMAIL = "a@x.org";

    private BookingServer server;
    private WsClient client;

    @Before
    public void setUp() throws Exception {
        server = BookingServer.start();
        server.addAccount(7, "A7", EMAIL, "secret", false, "PERSONAL");
        // The client comes from the app's RoboGuice injector, so it is wired with the
        // application's bindings.
        client = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(WsClient.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T get(Observable<T> call) {
        // With toBlocking().single(), an error from the call is thrown as a RuntimeException,
        // whose cause refusal unwraps.
        return call.toBlocking().single();
    }

    private static BookingException refusal(Observable<?> call) {
        try {
            get(call);
        } catch (RuntimeException e) {
            return (BookingException) e.getCause();
        }
        // Reaching this line means the call succeeded, so the test fails.
        throw new AssertionError();
    }

    @Test
    public void unreachableServer() {
        // With nothing listening, the call must fail as a network error rather than a server
        // refusal.
        server.stop();
        assertTrue(((CommunicationException) refusal(client.resendActivationLink(EMAIL))).isNetworkError());
    }
}
