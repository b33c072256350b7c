/*
 * Dao for ReferenceType rows that lists the active ones.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.ReferenceType;

import java.sql.SQLException;
import java.util.List;

public class ReferenceTypeDao extends MagentaBaseDao<ReferenceType, Long> {

    public ReferenceTypeDao(ConnectionSource source, Class<ReferenceType> type) throws SQLException {
        super(source, type);
    }

    public List<ReferenceType> queryActiveReferenceTypes() throws SQLException {
        // Filters on the active column only, not on the account.
        return queryForEq("active", true);
    }
}
