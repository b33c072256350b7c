/*
 * Holds one shared FormatUtilities, so every caller of getDefaultInstance().getFormatUtilities()
 * gets the same object.
 */
package com.valmelia.booking.lib.utils.format;

public class FormatUtilitiesFactory {

    private static final FormatUtilitiesFactory INSTANCE = new FormatUtilitiesFactory();

    private final FormatUtilities formatUtilities = new FormatUtilities();

    public static FormatUtilitiesFactory getDefaultInstance() {
        return INSTANCE;
    }

    public FormatUtilities getFormatUtilities() {
        return formatUtilities;
    }
}
