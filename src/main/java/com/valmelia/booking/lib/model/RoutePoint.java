/*
 * A coordinate parsed from the server's JSON lat and lng keys and passed between components as a
 * Parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle's position, as the server sends it.
 */
public class RoutePoint implements Parcelable {
    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public static final Creator<RoutePoint> CREATOR = new Creator<RoutePoint>() {
        @Override
        public RoutePoint createFromParcel(Parcel source) {
            return new RoutePoint(source);
        }

        @Override
        public RoutePoint[] newArray(int size) {
            return new RoutePoint[size];
        }
    };

    /**
     * Reads latitude, then longitude, the same order writeToParcel writes; changing one order
     * without the other swaps the coordinates.
     */
    protected RoutePoint(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }
}
