/*
 * Hands out merger instances by entity class through one shared factory, with Booking as the sole
 * supported class.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.model.Booking;

public class MergerFactory {

    private static final MergerFactory INSTANCE = new MergerFactory();

    public static MergerFactory getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> AbstractMerger<T> createMerger(Class<T> entityClass) {
        if (entityClass == Booking.class) {
            return (AbstractMerger<T>) new BookingMerger();
        }
        // Any other class, for example CreditCard.class, ends here with IllegalArgumentException.
        throw new IllegalArgumentException("No merger for " + entityClass);
    }
}
