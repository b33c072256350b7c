/*
 * Dao for BookingExtra rows that adds nothing to the account-aware queries of MagentaBaseDao.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.BookingExtra;

import java.sql.SQLException;

public class BookingExtraDao extends MagentaBaseDao<BookingExtra, Long> {

    public BookingExtraDao(ConnectionSource source, Class<BookingExtra> type) throws SQLException {
        super(source, type);
    }
}
