/*
 * A stored stop of a booking, linked to it through booking_id and carrying a position, type,
 * address, coordinates and an ETA. Booking finds the pickup stop by its type and writes ETA
 * updates to it.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

@DatabaseTable(daoClass = MagentaBaseDao.class)
public class BookingStop extends AbstractStorableEntity {

    public enum StopType {
        PICKUP, VIA, DROPOFF
    }

    /**
     * Links this stop's row to its booking's row.
     */
    @DatabaseField(columnName = "booking_id")
    private Long bookingId;

    /**
     * Booking reads stops by their order in its list, not by this field.
     */
    @DatabaseField
    private int position;

    @DatabaseField
    private StopType type;

    @DatabaseField
    private String address;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    /** Seconds. */
    @DatabaseField
    private int eta;

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public StopType getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }
}
