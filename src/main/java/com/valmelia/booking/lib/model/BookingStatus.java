/*
 * Lists the stages of a booking, each paired with the lower-case text used for it in JSON, plus
 * static checks that group stages for tracking and display. Declaration order matters because
 * beforeArrived compares ordinals. Checks written with equals return false for null. Checks
 * written with != return true for null.
 */
package com.valmelia.booking.lib.model;

public enum BookingStatus {
    BOOKED("booked"),
    ALLOCATED("allocated"),
    ON_ROUTE("on route"),
    ARRIVED("arrived"),
    IN_PROGRESS("in progress"),

    COMPLETED("completed"),
    CANCELLED("cancelled"),
    COA("cancelled on arrival");

    private String jsonName;

    private BookingStatus(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getJsonName() {
        return jsonName;
    }

    public static boolean isActive(BookingStatus status) {
        // A null status passes all three inequality tests and counts as active.
        return status != CANCELLED && status != COA && status != COMPLETED;
    }

    public static boolean isRateable(BookingStatus status) {
        return status == COA || status == COMPLETED;
    }

    public static boolean isTrackable(BookingStatus status) {
        return ALLOCATED.equals(status) || ON_ROUTE.equals(status) ||
                IN_PROGRESS.equals(status) || ARRIVED.equals(status);
    }

    public static boolean isCancelled(BookingStatus status) {
        return CANCELLED.equals(status) ||
                COA.equals(status);
    }

    public static boolean isDriverShown(BookingStatus status) {
        // Only BOOKED hides the driver, so cancelled, completed and null statuses all show it.
        return !BOOKED.equals(status);
    }

    public static boolean isEtaShown(BookingStatus status) {
        // The ETA shows only until the vehicle sets off; ON_ROUTE and later stages hide it.
        return BOOKED.equals(status) || ALLOCATED.equals(status);
    }

    public static boolean isShareTrackingShown(BookingStatus status) {
        return BookingStatus.ON_ROUTE.equals(status) ||
                BookingStatus.ARRIVED.equals(status) ||
                BookingStatus.IN_PROGRESS.equals(status);
    }

    public static boolean callDriver(BookingStatus status) {
        return status == ON_ROUTE || status == ARRIVED || status == IN_PROGRESS;
    }

    public static boolean isPickupTimeShown(BookingStatus status) {
        // The test is negative, so IN_PROGRESS, BOOKED and the terminal stages all show pickup
        // time; only ON_ROUTE and ARRIVED hide it.
        return status != ON_ROUTE && status != ARRIVED;
    }

    /**
     * Used to define is we ask for vehicle information
     *
     * @param bookingStatus current booking status
     */
    public static boolean requestVehicleInfo(BookingStatus bookingStatus) {
        return ON_ROUTE.equals(bookingStatus) || ARRIVED.equals(bookingStatus)
                || IN_PROGRESS.equals(bookingStatus);
    }

    /**
     * Compare to see if booking status is before a particular stage.
     *
     * @param status Booking status.
     * @return True if passed in booking status comes before ARRIVED.
     */
    public static boolean beforeArrived(BookingStatus status) {
        // Uses declaration order: ON_ROUTE (ordinal 2) < ARRIVED (3) gives true, while IN_PROGRESS
        // (4) and the terminal stages give false. A null status throws NullPointerException
        // because compareTo is called on it.
        return status.compareTo(ARRIVED) < 0;
    }
}
