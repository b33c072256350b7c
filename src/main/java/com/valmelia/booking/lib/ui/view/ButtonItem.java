/*
 * Holds a button's label and an integer code naming its click action, and carries both through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order: text, then
 * code.
 */
package com.valmelia.booking.lib.ui.view;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonItem implements Parcelable {
    private String text;
    private int onClickCode;

    public String getText() {
        return text;
    }

    public int getOnClickCode() {
        return onClickCode;
    }

    public ButtonItem(String text, int onClickCode) {
        this.text = text;
        this.onClickCode = onClickCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(onClickCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping either side would misassign
     * the values.
     */
    protected ButtonItem(Parcel in) {
        text = in.readString();
        onClickCode = in.readInt();
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild single items and arrays
     * from a Parcel.
     */
    public static final Creator<ButtonItem> CREATOR = new Creator<ButtonItem>() {
        @Override
        public ButtonItem createFromParcel(Parcel source) {
            return new ButtonItem(source);
        }

        @Override
        public ButtonItem[] newArray(int size) {
            return new ButtonItem[size];
        }
    };
}
