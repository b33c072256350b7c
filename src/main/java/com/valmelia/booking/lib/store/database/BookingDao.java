/*
 * Stores Booking rows together with their BookingStop rows and reads them back with their stops in
 * order. create and update first fill a missing account id with the signed-in account, write the
 * booking, then write each stop with the booking's local id, account and list position. mergeStops
 * removes the stop rows that the booking's list no longer holds, and the queries attach the stops
 * sorted by position.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Writing a booking stores its stops (and sets a missing account); reading loads them. */
public class BookingDao extends MagentaBaseDao<Booking, Long> {

    public BookingDao(ConnectionSource source, Class<Booking> type) throws SQLException {
        super(source, type);
    }

    private MagentaBaseDao<BookingStop, Long> stopDao() throws SQLException {
        return DaoManager.createDao(getConnectionSource(), BookingStop.class);
    }

    @Override
    public int create(Booking booking) throws SQLException {
        // The booking row is written before the stops so they can take its local id, and the count
        // from super.create is returned unchanged.
        return storeStops(booking, super.create(withAccount(booking)));
    }

    @Override
    public int update(Booking booking) throws SQLException {
        return storeStops(booking, super.update(withAccount(booking)));
    }

    private Booking withAccount(Booking booking) {
        if (booking.getAccountId() == null) {
            booking.setAccountId(currentAccountId());
        }
        return booking;
    }

    private int storeStops(Booking booking, int result) throws SQLException {
        MagentaBaseDao<BookingStop, Long> stopDao = stopDao();
        // Positions follow list order (0, 1, 2), so loadStops returns the stops in the order they
        // were stored.
        int position = 0;
        for (BookingStop stop : booking.getStops()) {
            stop.setBookingId(booking.getLocalId());
            stop.setAccountId(booking.getAccountId());
            stop.setPosition(position++);
            // Looking up the local id by remote id turns a stop already stored under that remote
            // id into an update instead of a second row.
            if (stop.getLocalId() == null) {
                stop.setLocalId(stopDao.localIdByRemote(stop.getRemoteId()));
            }
            stopDao.createOrUpdate(stop);
        }
        return result;
    }

    /** Deletes the booking's stored stops that its list no longer holds. */
    public void mergeStops(Booking booking) throws SQLException {
        List<Long> ids = new ArrayList<>();
        for (BookingStop stop : booking.getStops()) {
            ids.add(stop.getLocalId());
        }
        DeleteBuilder<BookingStop, Long> delete = stopDao().deleteBuilder();
        // Run this after storing, once the stops carry their local ids; any stored stop of this
        // booking whose _id is missing from ids is deleted.
        delete.where().eq("booking_id", booking.getLocalId()).and().notIn("_id", ids);
        delete.delete();
    }

    public Booking queryByRemote(Long remoteId) throws SQLException {
        // A null remote id gives null without a query, and no matching row also gives null, since
        // loadStops passes null through.
        return remoteId == null ? null : loadStops(queryBuilder().where().eq("remote_id", remoteId).queryForFirst());
    }

    @Override
    public List<Booking> queryAllForCurrentAccount() throws SQLException {
        List<Booking> bookings = super.queryAllForCurrentAccount();
        for (Booking booking : bookings) {
            loadStops(booking);
        }
        return bookings;
    }

    public long countOf(Long accountId) throws SQLException {
        return queryBuilder().where().eq("account_id", accountId).countOf();
    }

    private Booking loadStops(Booking booking) throws SQLException {
        if (booking != null) {
            booking.setStops(stopDao().queryBuilder().orderBy("position", true)
                    .where().eq("booking_id", booking.getLocalId()).query());
        }
        return booking;
    }
}
