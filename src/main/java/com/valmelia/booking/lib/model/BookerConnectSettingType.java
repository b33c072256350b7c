package com.valmelia.booking.lib.model;

/**
 * Whom a passenger calls about a booking under way: the driver directly, the driver through the
 * driver-connect line, or the company.
 */
public enum BookerConnectSettingType {
    DRIVER,
    DRIVER_DC,
    COMPANY
}
