/*
 * Checks how BookingMerger folds server bookings into the local database for account 7. Each test
 * builds a merger through MergerFactory, initialised with the shared MergeProcessor and the
 * helper, then feeds it server lists and reads the stored rows back.
 */
package com.valmelia.booking.lib.services.merge;

import static com.valmelia.booking.lib.store.database.BookingDataBaseHelperTest.*;
import static org.junit.Assert.*;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingMergerTest {
    private final BookingDataBaseHelper db = signIn(7);
    private final MergeProcessor processor = new MergeProcessor();

    /**
     * A new merger is made on every call, but all of them share the processor field, so the update
     * code read at the end comes from that one processor.
     */
    private BookingMerger merger() throws Exception {
        BookingMerger merger = (BookingMerger) MergerFactory.getInstance().createMerger(Booking.class);
        merger.init(processor, db);
        return merger;
    }

    private static Booking booking(String json) {
        return json(json, Booking.class);
    }

    @Test
    public void keepsLocalFieldsAndDropsStops() throws Exception {
        // The local copy carries a photo and the rating-screen flag, which the server copy in the
        // next step lacks, plus two stops against the server's one.
        db.createOrUpdateBooking(booking("{'id':5,'photo':'p','showedRatingScreen':true,'driver':{'id':1},'stops':[{'id':1},{'id':2}]}"));

        merger().processServerOnlyWithoutFilter(Utilities.asList(booking("{'id':5,'driver':{'id':1},'stops':[{'id':1}]}")));
        Booking stored = db.getBookingByRemoteId(5);
        assertTrue(stored.isShowedRatingScreen());
        assertEquals("p", stored.getPhoto());
        assertEquals(1, stored.getStops().size());
        assertEquals(4, processor.getUpdateCode());

        // Same id but a different driver: this time the test expects the local photo to be gone.
        merger().processServerOnlyWithoutFilter(Utilities.asList(booking("{'id':5,'driver':{'id':2}}")));
        assertNull(db.getBookingByRemoteId(5).getPhoto());
    }

    @Test
    public void filterTrims() throws Exception {
        db.getBookingDao().create(booking("{'date':3}"));
        // Count 1: the local booking without remote id is trimmed, not stored again.
        merger().processServerOnly(Utilities.asList(booking("{'id':5,'date':1}"), booking("{'id':6,'date':2}")));
        assertEquals(3, db.getBookingDao().countOf(7L));

        signIn(8);
        merger().processServerOnly(Utilities.asList(booking("{}"), booking("{}")));
        assertEquals(2, db.getBookingDao().countOf(8L));
    }
}
