/*
 * Returns a class's simple name, without its package.
 */
package com.valmelia.booking.lib.utils;

public class StringUtilities {

    public static String tag(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}
