/*
 * Tests BookingDataBaseHelper queries for account 7 and provides static helpers that other tests
 * import. json builds models from single-quoted JSON, get fetches injected instances, and signIn
 * sets the current user and returns the helper. Each test writes rows through the helper or its
 * DAOs, then checks the query results.
 */
package com.valmelia.booking.lib.store.database;

import static org.junit.Assert.*;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.valmelia.booking.lib.model.*;
import com.valmelia.booking.lib.network.AuthDataStorage;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class BookingDataBaseHelperTest {

    /**
     * Single quotes become double quotes before parsing, so {'id':5} is read as {"id":5}. Date
     * fields are read as epoch milliseconds, so 'date':3 gives new Date(3).
     */
    public static <T> T json(String json, Class<T> type) {
        return new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
                .create().fromJson(json.replace('\'', '"'), type);
    }

    public static <T> T get(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /**
     * Only accountId is set on the user, and the helper is fetched after the user is set.
     */
    public static BookingDataBaseHelper signIn(long accountId) {
        get(AuthDataStorage.class).setCurrentUser(json("{'accountId':" + accountId + "}", User.class));
        return get(BookingDataBaseHelper.class);
    }

    private final BookingDataBaseHelper db = signIn(7);

    private <T> void create(Class<T> type, String... jsons) throws Exception {
        for (String json : jsons) {
            db.getDao(type).create(json(json, type));
        }
    }

    private void store(String json) throws Exception {
        db.createOrUpdateBooking(json(json, Booking.class));
    }

    @Test
    public void createOrUpdateBooking() throws Exception {
        store("{'id':5,'stops':[{'id':1,'type':'PICKUP'},{'id':2}]}");
        // The same remote id 5 comes again with one stop. The test expects one booking row and one
        // stop row, so stop 2 is gone and stop 1 takes the new address.
        store("{'id':5,'status':'ARRIVED','stops':[{'id':1,'type':'PICKUP','address':'C'}]}");
        Booking booking = db.getBooking(5).toBlocking().first();
        assertEquals(BookingStatus.ARRIVED, booking.getStatus());
        assertEquals("C", booking.getPickupStop().getAddress());
        assertEquals(1, db.getDao(BookingStop.class).countOf());
        assertEquals(1, db.getBookingDao().countOf());
    }

    @Test
    public void creditCards() throws Exception {
        create(CreditCard.class, "{'id':1,'accountId':7}", "{'id':2,'accountId':7}",
                "{'id':3,'accountId':8,'usageCode':1}");
        // With cards 1 and 2 on account 7 and card 3 on account 8, card 1 is expected as the
        // default while no account default exists yet.
        assertEquals(1L, (long) db.getDefaultCreditCard().getRemoteId());
        assertNull(db.getDefaultAccountCreditCard());
        create(CreditCard.class, "{'id':4,'accountId':7,'usageCode':1,'defaultAccountCreditCard':true}");
        CreditCard card = db.getDefaultCreditCard();
        assertEquals(4L, (long) card.getRemoteId());
        assertEquals(card.getLocalId(), db.getDefaultAccountCreditCard().getLocalId());
        assertTrue(db.isCardExists(card));
        assertEquals(1, (int) db.deleteCreditCard(card).toBlocking().first());
        assertFalse(db.isCardExists(card));
    }

    @Test
    public void lastNotesForPickup() throws Exception {
        // Each row splits into status, date, notes and pickup address for the four %s slots. The
        // cast to Object[] passes the split array as the varargs instead of as a single argument.
        for (String row : new String[]{"COMPLETED,1,old,X", "COA,2,new,X", "BOOKED,3,now,X", "CANCELLED,4,y,Y"}) {
            store(String.format("{'status':'%s','date':%s,'additionalInstructions':'%s',"
                    + "'stops':[{'type':'PICKUP','address':'%s'}]}", (Object[]) row.split(",")));
        }
        // 'new' comes from the COA booking even though the BOOKED one at date 3 is newer. The
        // lowercase address matches nothing and gives an empty string.
        assertEquals("new", db.getLastNotesForPickup("X"));
        assertEquals("", db.getLastNotesForPickup("x"));
    }

    @Test
    public void lookups() throws Exception {
        create(ReferenceType.class, "{'active':true}", "{}");
        create(RatingQuestionType.class, "{'position':2}", "{'id':2,'position':1}");
        create(BookingExtra.class, "{}");
        create(LoyaltyCard.class, "{'accountId':7}", "{'id':3,'accountId':7,'active':true}");
        assertEquals(1, db.getReferenceTypes().toBlocking().first().size());
        // Expects the question with position 1 first, although it was created second.
        assertEquals(2L, (long) db.getRatingQuestions().toBlocking().first().get(0).getRemoteId());
        assertEquals(1, db.getBookingExtras().toBlocking().first().size());
        assertEquals(3L, (long) db.loadLoyaltyCard().toBlocking().first().getRemoteId());
    }

    @Test
    public void onUpgradeDropsTablesAndAuth() throws Exception {
        // This loop needs a public no-argument constructor on each storable entity, so that one
        // row can be created per table.
        for (Class type : db.getStorableEntities()) {
            db.getDao(type).create(type.newInstance());
        }
        db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 41, 42);
        for (Class type : db.getStorableEntities()) {
            assertEquals(0, db.getDao(type).countOf());
        }
        assertNull(get(AuthDataStorage.class).getCurrentUser());
    }
}
