package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

/** A recent address, or one with an alias (such as "Home") that stands for it. */
@DatabaseTable(daoClass = MagentaBaseDao.class)
public class SpecialAddress extends AbstractStorableEntity {

    @DatabaseField
    private String address;

    @DatabaseField
    private String alias;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlias() {
        return alias;
    }
}
