/*
 * Runs one full synchronisation against a local BookingServer and checks two things: the server
 * copy of a booking overwrites a stale local one, and SyncNotificator listeners are called.
 */
package com.valmelia.booking.lib.services.sync;

import static com.valmelia.booking.lib.store.database.BookingDataBaseHelperTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.server.BookingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncProcessorTest {

    @Test
    public void storesBookingsAndNotifies() throws Exception {
        BookingServer server = BookingServer.start();
        SyncProcessor sync = get(SyncProcessor.class);
        try {
            server.addAccount(7, null, "a@b.c", "pw", true, null);
            server.addBooking(7, "{'id':5,'status':'BOOKED'}");
            get(AuthDataStorage.class).setCurrentUser(get(WsClient.class).login("a@b.c", "pw").toBlocking().first());
            BookingDataBaseHelper db = get(BookingDataBaseHelper.class);
            // The local row says ARRIVED while the server holds BOOKED, so the final status shows
            // which side won.
            db.createOrUpdateBooking(json("{'id':5,'status':'ARRIVED'}", Booking.class));
            // A one-element array lets the listener lambda set a flag that the test thread then
            // reads.
            boolean[] notified = {false};
            get(SyncProcessor.SyncNotificator.class).addListener(() -> notified[0] = true);

            sync.launchPeriodicSynchronisation(0);
            // Polls for up to 100 × 50 ms, five seconds in all, and idles the main looper on each
            // pass so that work posted to it can run.
            for (int i = 0; i < 100 && !notified[0]; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(notified[0]);
            assertEquals(BookingStatus.BOOKED, db.getBookingByRemoteId(5).getStatus());
        } finally {
            sync.postStop();
            server.stop();
        }
    }
}
