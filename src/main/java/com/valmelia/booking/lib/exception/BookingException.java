package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * An error a person is told of: the server's codes and message, or the failure it wraps.
 */
public class BookingException extends Exception {

    /**
     * The server's code for a prebooked service that is not available now; the person may call
     * the company instead.
     */
    public static final int CODE_SERVICE_NOT_AVAILABLE = 1101;
    public static final String TYPE_SERVICE_NOT_AVAILABLE = "ServiceNotAvailableException";

    private final ArrayList<Integer> codes = new ArrayList<>();
    private String originalType;
    private String customErrorMessage;

    public BookingException(Throwable cause) {
        super(cause);
        if (cause != null) {
            originalType = cause.getClass().getSimpleName();
        }
    }

    /**
     * A refusal from the server: its code, error type and message.
     */
    public BookingException(int code, String originalType, String customErrorMessage) {
        super(customErrorMessage);
        codes.add(code);
        this.originalType = originalType;
        this.customErrorMessage = customErrorMessage;
    }

    protected BookingException(List<Integer> codes) {
        super("codes " + codes);
        this.codes.addAll(codes);
    }

    public List<Integer> getCodes() {
        return codes;
    }

    /**
     * The first code; 0 when there is none.
     */
    public int getCode() {
        return codes.isEmpty() ? 0 : codes.get(0);
    }

    public String getOriginalType() {
        return originalType;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    public static boolean isCodeCallable(int code) {
        return code == CODE_SERVICE_NOT_AVAILABLE;
    }

    public static boolean isTypeCallable(String type) {
        return TYPE_SERVICE_NOT_AVAILABLE.equals(type);
    }

    /**
     * A server message that asks the person to call.
     */
    public static boolean isMessageCallable(String message) {
        return message != null && message.toLowerCase().contains("please call");
    }
}
