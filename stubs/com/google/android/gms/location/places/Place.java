/* Stand-in for Play services' Place; also its own autocomplete prediction. */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final String mId;
    private final String mName;
    private final String mAddress;
    final String mCountryCode;
    private final LatLng mLatLng;

    Place(String id, String name, String address, String countryCode, LatLng latLng) {
        mId = id;
        mName = name;
        mAddress = address;
        mCountryCode = countryCode;
        mLatLng = latLng;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public String getPlaceId() {
        return mId;
    }

    /**
     * Ignores the style, which the real prediction applies to matched text, and simply joins name
     * and address.
     */
    public CharSequence getFullText(CharacterStyle unusedMatchStyle) {
        return mName + ", " + mAddress;
    }
}
