/*
 * A stored rating question with its display position, read and written through its own DAO.
 */
package com.valmelia.booking.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.RatingQuestionTypeDao;

@DatabaseTable(daoClass = RatingQuestionTypeDao.class)
public class RatingQuestionType extends AbstractStorableEntity {

    @DatabaseField
    private String question;

    @DatabaseField
    private int position;
}
