/*
 * Reads and writes SpecialAddress rows of the signed-in account: getAliases lists the rows that
 * carry an alias, and postRecentAddress writes a stop's address under a server id. Both reach the
 * table through the helper's dao on each call.
 */
package com.valmelia.booking.lib.services;

import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

import java.sql.SQLException;
import java.util.List;

import static com.valmelia.booking.lib.store.database.MagentaBaseDao.currentAccountId;

public class SpecialAddressProvider {

    private final BookingDataBaseHelper dataBaseHelper;

    public SpecialAddressProvider(BookingDataBaseHelper dataBaseHelper) {
        this.dataBaseHelper = dataBaseHelper;
    }

    private MagentaBaseDao<SpecialAddress, Long> dao() throws SQLException {
        return dataBaseHelper.getDao(SpecialAddress.class);
    }

    public List<SpecialAddress> getAliases() throws SQLException {
        // Rows of other accounts and rows with a null alias are left out, so callers may call
        // getAlias on each result.
        return dao().queryBuilder().where().isNotNull("alias").and().eq("account_id", currentAccountId()).query();
    }

    /** Stores the stop's address as the recent address of remoteId, replacing an older one. */
    public void postRecentAddress(BookingStop stop, Long remoteId) throws SQLException {
        MagentaBaseDao<SpecialAddress, Long> dao = dao();
        SpecialAddress recent = new SpecialAddress();
        // Reusing the local id of the row already holding remoteId makes createOrUpdate overwrite
        // that row, while a null id, from a new or null remote id, makes it insert.
        recent.setLocalId(dao.localIdByRemote(remoteId));
        recent.setRemoteId(remoteId);
        recent.setAccountId(currentAccountId());
        recent.setAddress(stop.getAddress());
        dao.createOrUpdate(recent);
    }
}
