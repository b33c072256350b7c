package com.valmelia.booking.lib.network.http.request;

/**
 * One point of a booking's route, as the server sends it.
 */
public class RoutePointRecord {
    public double lat;
    public double lng;
}
