/*
 * A name and value with a display position, kept serializable so that a Booking can store its
 * whole list in one column.
 */
package com.valmelia.booking.lib.model;

import java.io.Serializable;

public class BookingReference implements Serializable {

    private String name;
    private String value;
    private int position;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getPosition() {
        return position;
    }
}
