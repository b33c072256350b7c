/*
 * The kind of account a User has, personal or business.
 */
package com.valmelia.booking.lib.model;

public enum Profile {
    PERSONAL,
    BUSINESS
}
