/*
 * Carries the codes of a failed server exchange; the nested Builder gathers codes and an optional
 * cause, and build creates the exception with both.
 */
package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * A failure to talk to a server.
 */
public class CommunicationException extends BookingException {

    /**
     * No connection to the server.
     */
    public static final int CODE_NETWORK = 1031;

    /**
     * Private, so instances come only from the Builder.
     */
    private CommunicationException(List<Integer> codes) {
        super(codes);
    }

    /**
     * True when CODE_NETWORK is anywhere in the list, not only first.
     */
    public boolean isNetworkError() {
        return getCodes().contains(CODE_NETWORK);
    }

    public static class Builder {
        private final List<Integer> codes = new ArrayList<>();
        private Throwable cause;

        public Builder addCode(int code) {
            codes.add(code);
            return this;
        }

        public Builder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * The list constructor sets no cause, so the cause is attached afterwards through
         * initCause.
         */
        public BookingException build() {
            CommunicationException exception = new CommunicationException(codes);
            if (cause != null) {
                exception.initCause(cause);
            }
            return exception;
        }
    }
}
