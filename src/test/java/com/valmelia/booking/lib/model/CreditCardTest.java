/*
 * Robolectric tests of CreditCard. They cover the parcel round trip, the copy constructor together
 * with isSameCreditCards, detecting the card type from its number, and converting a card to a
 * CardToken. The sample card is built from JSON by the json helper of BookingDataBaseHelperTest.
 */
package com.valmelia.booking.lib.model;

import static com.valmelia.booking.lib.model.CreditCard.*;
import static com.valmelia.booking.lib.store.database.BookingDataBaseHelperTest.json;
import static org.junit.Assert.*;

import android.os.Parcel;

import com.google.gson.Gson;
import com.judopay.model.CardToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {

    private static CreditCard card() {
        return json("{'localId':9,'id':3,'accountId':7,'number':'4111111111111111','type':'VISA_DELTA','name':'Ann',"
                + "'expirationDate':1735646400000,'usageCode':1,'defaultAccountCreditCard':true,'token':'t','postcode':'N1'}",
                CreditCard.class);
    }

    @Test
    public void parcelRoundTrip() {
        // Both a filled card and a blank one go through the parcel, so null fields must survive
        // the round trip too.
        for (CreditCard card : new CreditCard[]{card(), new CreditCard()}) {
            Parcel parcel = Parcel.obtain();
            card.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            CreditCard read = CREATOR.createFromParcel(parcel);
            // The Gson JSON of both cards is compared, so every serialised field must match,
            // without relying on equals().
            assertEquals(new Gson().toJson(card), new Gson().toJson(read));
        }
    }

    @Test
    public void copyAndSameCreditCards() {
        CreditCard card = card();
        CreditCard copy = new CreditCard(card);
        // A changed postcode still counts as the same card, and the copy keeps the default flag. A
        // changed holder name makes the cards differ, and a null card never matches.
        copy.setPostcode("E2");
        assertTrue(isSameCreditCards(card, copy) && copy.isDefaultAccountCreditCard());
        copy.setHolderName("Bob");
        assertFalse(isSameCreditCards(card, copy));
        assertFalse(isSameCreditCards(card, null));

        // Copying a card with no expiration date gives the copy the current time. The assertions
        // bound that time between the moments just before and just after the copy.
        card.setExpirationDate(null);
        long before = System.currentTimeMillis();
        long copied = new CreditCard(card).getExpirationDate().getTime();
        assertTrue(copied >= before && copied <= System.currentTimeMillis());
    }

    @Test
    public void cardTypeAndToken() {
        assertEquals(CreditCardType.VISA_DELTA, fromCardNumber("4111111111111111"));
        // A number that is not recognised maps to UNKNOWN rather than failing.
        assertEquals(CreditCardType.UNKNOWN, fromCardNumber("6011111111111117"));

        CardToken token = card().toCardToken();
        assertEquals("1224", token.endDate); // week year 2025
        // lastFour is the final four digits of "4111111111111111".
        assertEquals("1111", token.lastFour);
        assertEquals(1, token.type);
    }
}
