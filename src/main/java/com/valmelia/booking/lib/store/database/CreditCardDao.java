/*
 * Dao for CreditCard rows that adds nothing to the account-aware queries of MagentaBaseDao.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.CreditCard;

import java.sql.SQLException;

public class CreditCardDao extends MagentaBaseDao<CreditCard, Long> {

    public CreditCardDao(ConnectionSource source, Class<CreditCard> type) throws SQLException {
        super(source, type);
    }
}
