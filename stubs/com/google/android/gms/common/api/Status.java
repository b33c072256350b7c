/* Stand-in for Play services' Status: 0 is success, 7 a network error. */
package com.google.android.gms.common.api;

public final class Status {

    private final int mCode;

    public Status(int code) {
        mCode = code;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getStatusCode() {
        return mCode;
    }
}
