/*
 * Dao for RatingQuestionType rows that lists them by position.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.RatingQuestionType;

import java.sql.SQLException;
import java.util.List;

public class RatingQuestionTypeDao extends MagentaBaseDao<RatingQuestionType, Long> {

    public RatingQuestionTypeDao(ConnectionSource source, Class<RatingQuestionType> type) throws SQLException {
        super(source, type);
    }

    /** Every question, in position order. */
    public List<RatingQuestionType> getQuestions() throws SQLException {
        // No account filter applies here, unlike queryAllForCurrentAccount, so rows of every
        // account are returned.
        return queryBuilder().orderBy("position", true).query();
    }
}
