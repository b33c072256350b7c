/*
 * Thin wrappers over android.util.Log, plus named events written at info level under one shared
 * tag.
 */
package com.valmelia.booking.lib.log;

import android.os.Bundle;
import android.util.Log;

/**
 * The application's log, written to android.util.Log.
 */
public class ApplicationLog {

    private static final String EVENT_TAG = "Event";

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    public static void logEvent(String name, Bundle parameters) {
        // Without parameters only the name is written; otherwise the bundle's text follows after a
        // space.
        Log.i(EVENT_TAG, parameters == null ? name : name + " " + parameters);
    }
}
