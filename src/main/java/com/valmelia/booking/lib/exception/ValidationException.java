package com.valmelia.booking.lib.exception;

/**
 * A change the booking's state does not allow; the message is the one a person reads.
 */
public class ValidationException extends BookingException {

    public ValidationException(String message) {
        super(0, ValidationException.class.getSimpleName(), message);
        getCodes().clear();
    }
}
