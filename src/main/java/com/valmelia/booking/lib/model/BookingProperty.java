/*
 * A stored name-value pair that gets the common ids and parcel handling from its base and is saved
 * through the shared base DAO.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

/** A named setting of the booking service. */
@DatabaseTable(daoClass = MagentaBaseDao.class)
public class BookingProperty extends AbstractStorableEntity {

    @DatabaseField
    private String name;

    @DatabaseField
    private String value;
}
