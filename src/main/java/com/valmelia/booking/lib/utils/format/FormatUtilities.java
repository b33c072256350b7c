/*
 * Turns statuses, prices, discounts and payment methods into display text. Every amount goes
 * through formatCurrency, which uses the locale English plus the configured country (default GB).
 * Resource strings come from the application instance, so no Context needs to be passed in.
 */
package com.valmelia.booking.lib.utils.format;

import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.MethodOfPayment;
import com.valmelia.booking.lib.model.PriceVisibleType;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/** Texts for statuses, prices and payments; money in the configured country's currency. */
public class FormatUtilities {

    public static String getString(int id, Object... args) {
        // Needs the application instance to exist; it supplies the strings for the current locale.
        return BookingApplication.getInstance().getString(id, args);
    }

    public String formatBookingStatus(BookingStatus status) {
        // A null status gives ""; otherwise it is the JSON name with its first letter upper-cased.
        return status == null ? "" : StringUtils.capitalize(status.getJsonName());
    }

    /** A price that is not a number is shown as it is. */
    public String formatPrice(String price, PriceVisibleType priceVisibleType) {
        // For example, "12.5" with NET gives the currency text plus the net suffix. A non-numeric
        // price such as "n/a" comes back unchanged, and null gives "".
        return NumberUtils.isCreatable(price)
                ? formatCurrency(Double.parseDouble(price)) + getPriceSuffix(priceVisibleType)
                : StringUtils.defaultString(price);
    }

    public String formatCurrency(double amount) {
        String country = Configuration.getInstance().getString("country", "GB");
        // For example, with country "GB", 12.5 formats as "£12.50"; the currency symbol follows
        // the configured country.
        return NumberFormat.getCurrencyInstance(new Locale("en", country)).format(amount);
    }

    public String getPriceSuffix(PriceVisibleType priceVisibleType) {
        // A null type adds no suffix. NET picks the net suffix, and every other type picks the
        // gross one.
        if (priceVisibleType == null) {
            return "";
        }
        return getString(priceVisibleType == PriceVisibleType.NET ? R.string.price_suffix_net : R.string.price_suffix_gross);
    }

    /** The price less the discount: a negated discount gives the price before it was taken off. */
    public String formatPriceWithDiscount(String price, BookingStatus status, double discount) {
        // A price that is not a number counts as 0, so only the negated discount is shown. For
        // example, "20" with a discount of 5 formats 15.
        return formatCurrency(NumberUtils.toDouble(price) - discount);
    }

    public String formatPayment(MethodOfPayment methodOfPayment) {
        // The enum name is lowercased and then its first letter capitalised, so a constant named
        // ABC would show as "Abc". Locale.ROOT keeps the lowercasing the same in every device
        // locale.
        return methodOfPayment == null ? "" : StringUtils.capitalize(methodOfPayment.name().toLowerCase(Locale.ROOT));
    }
}
