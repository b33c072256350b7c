package com.valmelia.booking.lib.model;

/** A place that Google Places found. */
public class GooglePlace extends Place {

    public GooglePlace() {
    }

    public GooglePlace(Place other) {
        super(other);
    }
}
