package com.valmelia.booking.lib;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * The application: creates the RoboGuice injector that builds every @Inject/@Singleton class.
 */
public class BookingApplication extends Application {

    private static BookingApplication instance;

    public static BookingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getOrCreateBaseApplicationInjector(this);
    }
}
