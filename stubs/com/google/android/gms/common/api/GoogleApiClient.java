/* Stand-in for Play services' GoogleApiClient: it connects later, on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {

    private volatile boolean mConnected;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> mConnected = true);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Drops the API, unlike the real builder, which adds it to the client it builds.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
