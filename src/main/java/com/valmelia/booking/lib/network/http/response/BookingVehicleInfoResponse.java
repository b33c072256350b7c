/*
 * Carries live vehicle data for a booking, filled by Gson from JSON: ETA, position, heading, a raw
 * status string and the route points. It is Parcelable so it can move between Android components.
 * The constructor that takes a Parcel must read fields in exactly the order writeToParcel writes
 * them: position, eta, heading, status, route.
 */
package com.valmelia.booking.lib.network.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.RoutePoint;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;

import java.util.List;

public class BookingVehicleInfoResponse implements Parcelable {
    /**
     * The boxed type stays null when the JSON omits the field.
     */
    @SerializedName("eta")
    private Long eta;

    @SerializedName("vehiclePosition")
    private RoutePoint vehiclePosition;

    @SerializedName("heading")
    private Double heading;

    @SerializedName("status")
    private String status;

    @SerializedName("bookingRoute")
    private List<RoutePointRecord> bookingRoute;

    public BookingVehicleInfoResponse() {
    }

    public Long getEta() {
        return eta;
    }

    public Double getHeading() {
        return heading;
    }

    public RoutePoint getVehiclePosition() {
        return vehiclePosition;
    }

    public String getStatus() {
        return status;
    }

    public List<RoutePointRecord> getBookingRoute() {
        return bookingRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.vehiclePosition, flags);
        // writeValue records a type tag, so a null eta or heading survives the round trip as null.
        dest.writeValue(this.eta);
        dest.writeValue(this.heading);
        dest.writeString(this.status);
        // Each element is written through writeValue, so RoutePointRecord must be a type Parcel
        // can write.
        dest.writeList(this.bookingRoute);
    }

    public static final Creator<BookingVehicleInfoResponse> CREATOR = new Creator<BookingVehicleInfoResponse>() {
        @Override
        public BookingVehicleInfoResponse createFromParcel(Parcel source) {
            return new BookingVehicleInfoResponse(source);
        }

        @Override
        public BookingVehicleInfoResponse[] newArray(int size) {
            return new BookingVehicleInfoResponse[size];
        }
    };

    protected BookingVehicleInfoResponse(Parcel in) {
        this.vehiclePosition = in.readParcelable(RoutePoint.class.getClassLoader());
        this.eta = (Long) in.readValue(Long.class.getClassLoader());
        this.heading = (Double) in.readValue(Double.class.getClassLoader());
        this.status = in.readString();
        // readArrayList always yields an ArrayList, whatever List type Gson first built; the class
        // loader lets Parcel rebuild RoutePointRecord elements.
        this.bookingRoute = in.readArrayList(RoutePointRecord.class.getClassLoader());
    }
}
