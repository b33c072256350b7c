/*
 * An immutable coordinate pair with an optional heading, held on a Booking only in memory.
 */
package com.valmelia.booking.lib.model;

public class MapPoint {

    private final double lat;
    private final double lng;
    /**
     * Boxed so that null can mean there is no heading.
     */
    private final Double heading;

    public MapPoint(double lat, double lng, Double heading) {
        this.lat = lat;
        this.lng = lng;
        this.heading = heading;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Double getHeading() {
        return heading;
    }
}
