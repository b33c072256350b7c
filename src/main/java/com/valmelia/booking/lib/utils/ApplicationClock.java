/*
 * A single shared instance reports the current wall-clock time as milliseconds since the Unix
 * epoch.
 */
package com.valmelia.booking.lib.utils;

/**
 * The time the application goes by.
 */
public class ApplicationClock {

    private static final ApplicationClock INSTANCE = new ApplicationClock();

    public static ApplicationClock getInstance() {
        return INSTANCE;
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
