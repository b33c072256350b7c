/*
 * A mutable search result with an id, title, description and coordinates. The copy constructor
 * lets a subclass such as GooglePlace be built from any Place. Every field has a plain getter and
 * setter.
 */
package com.valmelia.booking.lib.model;

/** A place found by the place search. */
public class Place {

    private String id;
    private String title;
    private String description;
    private double latitude;
    private double longitude;

    public Place() {
    }

    /**
     * Copies every field: the strings are immutable and shared, and the copy gets its own
     * coordinates, so later setter calls on either object leave the other alone.
     */
    public Place(Place other) {
        id = other.id;
        title = other.title;
        description = other.description;
        latitude = other.latitude;
        longitude = other.longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
