/*
 * Picks the text a person sees for a BookingException, reading string resources through the
 * application instance.
 */
package com.valmelia.booking.lib.exception;

import android.content.Context;

import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.R;

import org.apache.commons.lang3.StringUtils;

/**
 * The text a person reads for an error.
 */
public class ExceptionRenderer {

    /**
     * The order of checks decides the text: a non-blank server message wins, then a network code,
     * then the callable first code, else generic; codes [1101, 1031] on a CommunicationException
     * give the network text.
     */
    public String getUiMessage(BookingException exception) {
        Context context = BookingApplication.getInstance();
        if (StringUtils.isNotBlank(exception.getCustomErrorMessage())) {
            return exception.getCustomErrorMessage();
        }
        if (exception instanceof CommunicationException && ((CommunicationException) exception).isNetworkError()) {
            return context.getString(R.string.error_network);
        }
        if (BookingException.isCodeCallable(exception.getCode())) {
            return context.getString(R.string.error_service_not_available);
        }
        return context.getString(R.string.error_generic);
    }
}
