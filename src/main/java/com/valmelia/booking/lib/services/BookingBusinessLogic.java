/*
 * Checks whether a stored booking's status permits an edit, cancel, repeat or return, and builds
 * the result that the booking form reads back through getAction and getRemoteId. Each factory
 * passes its action code to the private constructor, which runs the static validator first, so an
 * object exists only for a permitted change. The validator is public and static, so a cancel can
 * be checked without building an object.
 */
package com.valmelia.booking.lib.services;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

/**
 * Which changes a stored booking allows, and the booking form a change opens: its action and the
 * booking it starts from.
 */
public class BookingBusinessLogic {

    /**
     * Action codes carried by an instance; ACTION_COPY and ACTION_CANCEL have no factory here.
     */
    public static final int ACTION_COPY = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_REPEAT = 3;
    public static final int ACTION_RETURN = 4;

    private final int action;
    private final Long remoteId;

    /**
     * Validating before assigning the fields means a refused change ends in ValidationException,
     * and no object is built.
     */
    private BookingBusinessLogic(int action, Booking booking) throws ValidationException {
        validateBookingChangesAbility(booking, action);
        this.action = action;
        // Only the booking's remote id is kept, not the booking itself.
        this.remoteId = booking.getRemoteId();
    }

    public static BookingBusinessLogic editBooking(User user, Booking booking, BookingDataBaseHelper helper) throws ValidationException {
        return new BookingBusinessLogic(ACTION_EDIT, booking);
    }

    public static BookingBusinessLogic repeatBooking(User user, Booking booking, BookingDataBaseHelper helper) throws ValidationException {
        return new BookingBusinessLogic(ACTION_REPEAT, booking);
    }

    public static BookingBusinessLogic returnBooking(User user, Booking booking, BookingDataBaseHelper helper) throws ValidationException {
        return new BookingBusinessLogic(ACTION_RETURN, booking);
    }

    /**
     * Edit and cancel are allowed only before the driver arrives; the other actions always.
     */
    public static void validateBookingChangesAbility(Booking booking, int action) throws ValidationException {
        BookingStatus status = booking.getStatus();
        // Example: ACTION_REPEAT passes for any status, while ACTION_EDIT throws with the edit
        // message when BookingStatus.beforeArrived(status) is false, and ACTION_CANCEL throws with
        // the cancel message in that case.
        if ((action == ACTION_EDIT || action == ACTION_CANCEL) && !BookingStatus.beforeArrived(status)) {
            throw new ValidationException(FormatUtilities.getString(action == ACTION_EDIT
                    ? R.string.error_edit_not_allowed : R.string.error_cancel_not_allowed));
        }
    }

    public int getAction() {
        return action;
    }

    public Long getRemoteId() {
        return remoteId;
    }
}
