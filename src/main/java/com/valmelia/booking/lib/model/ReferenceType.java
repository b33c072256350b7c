/*
 * A stored reference name with an active flag, sharing the common ids and saved through its own
 * DAO.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.ReferenceTypeDao;

/** A reference a business booking may carry. */
@DatabaseTable(daoClass = ReferenceTypeDao.class)
public class ReferenceType extends AbstractStorableEntity {

    @DatabaseField
    private String name;

    @DatabaseField
    private boolean active;
}
