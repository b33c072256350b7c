package com.valmelia.booking.lib.utils.rx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valmelia.booking.lib.BookingApplication;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class Transformers {

    /**
     * Clicks that follow a let-through click within this time are dropped.
     */
    public static final long SINGLE_CLICK_MS = 500;

    /**
     * How often the connection is checked while waiting for it.
     */
    public static final long INTERNET_CHECK_SEC = 3;

    public static <T> Observable.Transformer<T, T> applySingleClick() {
        return observable -> observable.throttleFirst(SINGLE_CLICK_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Each item waits until the device has a connection, then goes on as null.
     */
    public static <T> Observable.Transformer<Object, T> repeatWhenInternetAvailable() {
        return observable -> observable.concatMap(item -> Observable.interval(0, INTERNET_CHECK_SEC, TimeUnit.SECONDS)
                .filter(tick -> isInternetAvailable())
                .first()
                .map(tick -> (T) null));
    }

    private static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BookingApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
