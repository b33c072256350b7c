/*
 * A stored loyalty card number with an active flag, saved through its own DAO and sharing the
 * common ids.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.LoyaltyCardDao;

@DatabaseTable(daoClass = LoyaltyCardDao.class)
public class LoyaltyCard extends AbstractStorableEntity {

    @DatabaseField
    private String number;

    @DatabaseField
    private boolean active;
}
