package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores server data of one entity class and reports it to its MergeProcessor (which may be null).
 */
public abstract class AbstractMerger<T> {

    protected BookingDataBaseHelper dataBaseHelper;
    private MergeProcessor mergeProcessor;

    protected AbstractMerger(Class<T> entityClass) {
    }

    public void init(MergeProcessor mergeProcessor, BookingDataBaseHelper dataBaseHelper) throws SQLException {
        this.mergeProcessor = mergeProcessor;
        this.dataBaseHelper = dataBaseHelper;
    }

    public abstract void merge(T newItem, T currentItem) throws SQLException;

    public abstract void processServerOnly(List<T> results) throws SQLException;

    /** This merger's bit of the update code. */
    protected abstract int getUpdateMask();

    protected void updateCode() {
        if (mergeProcessor != null) {
            mergeProcessor.addUpdateCode(getUpdateMask());
        }
    }
}
