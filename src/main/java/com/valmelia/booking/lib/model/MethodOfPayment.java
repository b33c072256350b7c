/*
 * How a booking is paid; Booking.isCash tests for CASH.
 */
package com.valmelia.booking.lib.model;

public enum MethodOfPayment {
    CASH, CREDIT, PAYPAL, ACCOUNT
}
