/*
 * Base dao for the app's stored entities: it resolves the signed-in account through the RoboGuice
 * injector on each call, lists the rows of that account, and maps a server remote id to the local
 * _id. Subclasses use these methods to scope queries and to update rows rather than insert
 * duplicates.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.model.AbstractStorableEntity;
import com.valmelia.booking.lib.network.AuthDataStorage;

import java.sql.SQLException;
import java.util.List;

import roboguice.RoboGuice;

public class MagentaBaseDao<T extends AbstractStorableEntity, ID> extends BaseDaoImpl<T, ID> {

    public MagentaBaseDao(ConnectionSource source, Class<T> type) throws SQLException {
        super(source, type);
    }

    /** The signed-in account's id, AuthDataStorage.NO_ACCOUNT when nobody is signed in. */
    public static Long currentAccountId() {
        // The id is looked up on every call, so it follows sign-in changes without any dao being
        // rebuilt.
        return RoboGuice.getOrCreateBaseApplicationInjector(BookingApplication.getInstance())
                .getInstance(AuthDataStorage.class).getCurrentAccountId();
    }

    public Long getCurrentAccountId() {
        return currentAccountId();
    }

    public List<T> queryAllForCurrentAccount() throws SQLException {
        return queryForEq("account_id", currentAccountId());
    }

    /** Null for a null remote id or when no row has it. */
    public Long localIdByRemote(Long remoteId) throws SQLException {
        // Only the _id column is selected, which is all getLocalId needs.
        T item = remoteId == null ? null
                : queryBuilder().selectColumns("_id").where().eq("remote_id", remoteId).queryForFirst();
        return item == null ? null : item.getLocalId();
    }
}
