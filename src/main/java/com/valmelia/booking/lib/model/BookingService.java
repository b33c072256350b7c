/*
 * A service record with a name and two flags; a Booking keeps it serialized, and getServiceRecord
 * gives a blank record with false flags when none is stored.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

@DatabaseTable(daoClass = MagentaBaseDao.class)
public class BookingService extends AbstractStorableEntity {

    @DatabaseField
    private String name;

    @DatabaseField
    private boolean courier;

    @DatabaseField
    private boolean hideDriverInfo;

    public String getName() {
        return name;
    }

    public boolean isCourier() {
        return courier;
    }

    public boolean isHideDriverInfo() {
        return hideDriverInfo;
    }
}
