/*
 * A booking's driver, kept serializable so that a Booking can store it in one column; drivers are
 * compared by id alone.
 */
package com.valmelia.booking.lib.model;

import com.valmelia.booking.lib.utils.Utilities;

import java.io.Serializable;

public class Driver implements Serializable {

    private Long id;
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /** Same id; a null driver is never the same. */
    public boolean isSameDriver(Driver other) {
        return other != null && Utilities.safeEquals(id, other.id);
    }
}
