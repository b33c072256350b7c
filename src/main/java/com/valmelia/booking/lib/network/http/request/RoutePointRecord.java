package com.valmelia.booking.lib.network.http.request;

import java.io.Serializable;

/**
 * One point of a booking's route, as the server sends it.
 */
public class RoutePointRecord implements Serializable {
    public double lat;
    public double lng;
}
