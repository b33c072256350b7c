package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.BookingExtraDao;

/** An extra that can be added to a booking. */
@DatabaseTable(daoClass = BookingExtraDao.class)
public class BookingExtra extends AbstractStorableEntity {

    @DatabaseField
    private String name;
}
