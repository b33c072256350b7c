package com.valmelia.booking.lib.services.geosearch.place;

/** A place search, biased to a point when both coordinates are set. */
public class SearchPlaceRequest {

    private final String query;
    private final Double latitude;
    private final Double longitude;

    public SearchPlaceRequest(String query, Double latitude, Double longitude) {
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getQuery() {
        return query;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
