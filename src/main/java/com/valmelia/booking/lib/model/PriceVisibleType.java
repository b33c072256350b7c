/*
 * Which form of the price, gross or net, a booking shows.
 */
package com.valmelia.booking.lib.model;

public enum PriceVisibleType {
    GROSS, NET
}
