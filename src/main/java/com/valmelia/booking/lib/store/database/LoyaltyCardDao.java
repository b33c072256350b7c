/*
 * Dao for LoyaltyCard rows that adds a lookup of the signed-in account's active card.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.LoyaltyCard;

import java.sql.SQLException;

public class LoyaltyCardDao extends MagentaBaseDao<LoyaltyCard, Long> {

    public LoyaltyCardDao(ConnectionSource source, Class<LoyaltyCard> type) throws SQLException {
        super(source, type);
    }

    /** The current account's active card, null when it has none. */
    public LoyaltyCard getActiveCard() throws SQLException {
        // When several active rows match, queryForFirst returns just one of them.
        return queryBuilder().where().eq("account_id", currentAccountId()).and().eq("active", true).queryForFirst();
    }
}
