/*
 * A stored booking with its status, price, payment, driver, vehicle, rating and stops. Several
 * getters fill gaps for callers: an absent list becomes an empty one, an absent service a blank
 * record, a zero passenger count one. Stops are found by type, so the pickup stop anchors both the
 * next-stop lookup and ETA updates. The map point is transient and has no column, so it is lost
 * when the booking is serialized or stored.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** Stops have their own table; driver, service, extras and references are serialized. */
@DatabaseTable(daoClass = BookingDao.class)
public class Booking extends AbstractStorableEntity {

    @DatabaseField
    private BookingStatus status;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;

    @DatabaseField
    private boolean asap;

    @DatabaseField
    private String price;

    @DatabaseField
    private double totalPrice;

    @DatabaseField
    private double loyaltyCardAmount;

    @DatabaseField
    private PriceVisibleType priceVisibleType;

    @DatabaseField
    private MethodOfPayment methodOfPayment;

    @DatabaseField
    private String trackingLink;

    @DatabaseField
    private String additionalInstructions;

    @DatabaseField
    private String serviceName;

    @DatabaseField
    private int responseTime;

    @DatabaseField
    private int responseTimeLower;

    @DatabaseField
    private int passengers;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Driver driver;

    @DatabaseField
    private String vehicleDescription;

    @DatabaseField
    private String vehicleRegNumber;

    @DatabaseField
    private String photo;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private BookingService service;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> extras;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<BookingReference> references;

    @DatabaseField
    private int ratingAnswers;

    @DatabaseField
    private float averageRating;

    @DatabaseField
    private String ratingComment;

    /** Local only. */
    @DatabaseField
    private boolean showedRatingScreen;

    /**
     * Not a column of this table; kept in memory and filled through setStops.
     */
    private List<BookingStop> stops;
    private transient MapPoint mapPoint;

    public BookingStatus getStatus() {
        return status;
    }

    public void setStatus(BookingStatus status) {
        this.status = status;
    }

    public String getStatusString() {
        return FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatBookingStatus(status);
    }

    public Date getDate() {
        return date;
    }

    public boolean isAsap() {
        return asap;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getLoyaltyCardAmount() {
        return loyaltyCardAmount;
    }

    public PriceVisibleType getPriceVisibleType() {
        return priceVisibleType;
    }

    public MethodOfPayment getMethodOfPayment() {
        return methodOfPayment;
    }

    /**
     * True only for CASH; a null method gives false.
     */
    public boolean isCash() {
        return methodOfPayment == MethodOfPayment.CASH;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public String getAdditionalInstructions() {
        return additionalInstructions;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getResponseTimeLower() {
        return responseTimeLower;
    }

    /**
     * Floors the count at one: a stored 0 or a negative count gives 1.
     */
    public int getNotZeroPassengerCount() {
        return Math.max(1, passengers);
    }

    public Driver getDriver() {
        return driver;
    }

    /** Empty when there is no driver or its details must not be shown. */
    public String getDriverName(boolean showDriverInfo) {
        // A driver with a null name also gives the empty string.
        return showDriverInfo && driver != null ? StringUtils.defaultString(driver.getName()) : "";
    }

    /**
     * Null when there is no driver.
     */
    public String getDriverPhone() {
        return driver == null ? null : driver.getPhone();
    }

    public String getBookingDetailsVehicleDescription() {
        return vehicleDescription;
    }

    public String getVehicleRegNumber() {
        return vehicleRegNumber;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Never null: without a stored service it returns a fresh record with a null name and false
     * flags; that record is not kept, so changes to it are lost.
     */
    public BookingService getServiceRecord() {
        return service == null ? new BookingService() : service;
    }

    /**
     * The new list is kept, so additions through the returned list stay on this booking.
     */
    public List<String> getBookingExtras() {
        if (extras == null) {
            extras = new ArrayList<>();
        }
        return extras;
    }

    /**
     * Returns a new list of the references whose value is non-empty, in stored order; null or ""
     * values are dropped and an absent list gives an empty result.
     */
    public List<BookingReference> getFilledReferences() {
        List<BookingReference> result = new ArrayList<>();
        if (references != null) {
            for (BookingReference reference : references) {
                if (StringUtils.isNotEmpty(reference.getValue())) {
                    result.add(reference);
                }
            }
        }
        return result;
    }

    public boolean isRateable() {
        return BookingStatus.isRateable(status);
    }

    /**
     * True once at least one answer is counted.
     */
    public boolean hasRatingAnswers() {
        return ratingAnswers > 0;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public String getRatingComment() {
        return ratingComment;
    }

    public boolean isShowedRatingScreen() {
        return showedRatingScreen;
    }

    public void setShowedRatingScreen(boolean showedRatingScreen) {
        this.showedRatingScreen = showedRatingScreen;
    }

    public List<BookingStop> getStops() {
        if (stops == null) {
            stops = new ArrayList<>();
        }
        return stops;
    }

    public void setStops(List<BookingStop> stops) {
        this.stops = stops;
    }

    /**
     * The first PICKUP stop in list order; null when there is none.
     */
    public BookingStop getPickupStop() {
        for (BookingStop stop : getStops()) {
            if (stop.getType() == BookingStop.StopType.PICKUP) {
                return stop;
            }
        }
        return null;
    }

    /** The stop right after the pickup stop, or null. */
    public BookingStop getNextStop() {
        // Reading stops directly is fine because getStops just created the list if needed. With no
        // pickup, indexOf gives -1, next is 0 and the guard returns null; with [PICKUP, VIA,
        // DROPOFF] it returns the VIA stop; a pickup in last place gives null.
        int next = getStops().indexOf(getPickupStop()) + 1;
        return next > 0 && next < stops.size() ? stops.get(next) : null;
    }

    /**
     * Only the pickup stop gets the ETA; without a pickup the value is dropped.
     */
    public void setEta(int eta) {
        BookingStop pickup = getPickupStop();
        if (pickup != null) {
            pickup.setEta(eta);
        }
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }
}
