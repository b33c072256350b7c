/*
 * An ISO country code paired with its dial code, passed as a Parcelable, equal by ISO code alone,
 * and shown as the localized country name followed by a plus sign and the dial code.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/** A dialling code, e.g. iso "GB", dial code "44". */
public class CountryCode implements Parcelable {

    private final String iso;
    private final String dialCode;

    public CountryCode(String iso, String dialCode) {
        this.iso = iso;
        this.dialCode = dialCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        // With iso "GB" and dial code "44" this gives the country name in the default locale, then
        // " +44".
        return new Locale("", iso).getDisplayCountry() + " +" + dialCode;
    }

    @Override
    public boolean equals(Object o) {
        // Codes with the same iso but different dial codes are equal, matching hashCode; iso must
        // not be null here.
        return o instanceof CountryCode && iso.equals(((CountryCode) o).iso);
    }

    @Override
    public int hashCode() {
        return iso.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iso);
        dest.writeString(dialCode);
    }

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order, iso then
            // dialCode.
            return new CountryCode(in.readString(), in.readString());
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
