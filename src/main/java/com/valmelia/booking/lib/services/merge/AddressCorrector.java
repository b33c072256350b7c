/*
 * Swaps stop addresses in place for the address behind a matching alias of the current account,
 * reading the aliases once per call from SpecialAddressProvider.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.services.SpecialAddressProvider;

import java.sql.SQLException;
import java.util.List;

/** Replaces a stop address that is an alias by the address it stands for. */
public class AddressCorrector {

    private final SpecialAddressProvider provider;

    public AddressCorrector(SpecialAddressProvider provider) {
        this.provider = provider;
    }

    public void correctAliases(List<BookingStop> stops) throws SQLException {
        List<SpecialAddress> aliases = provider.getAliases();
        for (BookingStop stop : stops) {
            for (SpecialAddress alias : aliases) {
                // getAlias is non-null here because the alias query keeps only rows with an alias;
                // the first matching alias wins, and its address is not checked against the
                // aliases again.
                if (alias.getAlias().equals(stop.getAddress())) {
                    stop.setAddress(alias.getAddress());
                    break;
                }
            }
        }
    }
}
