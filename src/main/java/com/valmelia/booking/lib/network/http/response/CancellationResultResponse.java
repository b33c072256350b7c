package com.valmelia.booking.lib.network.http.response;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.Booking;

/**
 * The server's answer to a cancellation: the changed booking, or its refusal message.
 */
public class CancellationResultResponse {
    @SerializedName("cancelled")
    private boolean cancelled;

    @SerializedName("message")
    private String message;

    @SerializedName("booking")
    private Booking booking;

    public boolean isCancelled() {
        return cancelled;
    }

    public String getMessage() {
        return message;
    }

    public Booking getBooking() {
        return booking;
    }
}
