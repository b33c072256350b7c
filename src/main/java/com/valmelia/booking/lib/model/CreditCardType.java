/*
 * Card brands, with UNKNOWN for a card that matches none.
 */
package com.valmelia.booking.lib.model;

public enum CreditCardType {
    VISA_DELTA, MASTERCARD, AMEX, DISCOVER, JCB, SWITCH_SOLO, DINERS_CLUB, UNKNOWN
}
