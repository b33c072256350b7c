/*
 * Reads each booking setting from the single Configuration instance on every call, turning its
 * strings into booleans, enums, a number or a phone string. The boolean settings pass false as
 * their fallback.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Singleton;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.model.BookerConnectSettingType;
import com.valmelia.booking.lib.model.PriceVisibleType;

/** The company's booking settings, from the application's configuration. */
@Singleton
public class BookingPropertiesProvider {

    private final Configuration configuration = Configuration.getInstance();

    public boolean isDriverRatingEnabled() {
        return configuration.getBoolean("driver_rating_enabled", false);
    }

    public BookerConnectSettingType getDriverConnectStatus() {
        // Enum.valueOf throws IllegalArgumentException when the stored string is not exactly a
        // BookerConnectSettingType constant name, and the price visible type below follows the
        // same rule.
        return BookerConnectSettingType.valueOf(configuration.getString("driver_connect_status", null));
    }

    public boolean isCallUsEnabled() {
        return configuration.getBoolean("call_us_enabled", false);
    }

    /** Seconds between vehicle requests while the vehicle is on route. */
    public long getVehicleInfoInterval() {
        // Long.parseLong throws NumberFormatException for text that is not a whole number; for
        // example, "30" gives 30 seconds.
        return Long.parseLong(configuration.getString("vehicle_info_interval", null));
    }

    public PriceVisibleType getPriceVisibleType() {
        return PriceVisibleType.valueOf(configuration.getString("price_visible_type", null));
    }

    public boolean isDisplayRoute() {
        return configuration.getBoolean("display_route", false);
    }

    public String getCompanyPhone() {
        return configuration.getString("company_phone", null);
    }

    public String getDriverConnectPhone() {
        return configuration.getString("driver_connect_phone", null);
    }
}
