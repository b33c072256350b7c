/*
 * Owns the SQLite database of bookings and related entities through ORMLite and hands out one
 * cached DAO per entity class. The classes registered in the constructor decide which tables
 * onCreate builds and which onUpgrade drops and rebuilds. A version increase therefore discards
 * all stored rows and resets the auth storage. The remaining methods wrap DAO queries; some run at
 * once, others are deferred in fromCallable observables that query only when subscribed. Card and
 * notes lookups log SQL errors and return false, null or an empty string instead of throwing.
 */
package com.valmelia.booking.lib.store.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;

@Singleton
public class BookingDataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = StringUtilities.tag(BookingDataBaseHelper.class);

    private static final String DATABASE_NAME = "com.magenta.booking.android.bookings_db";

    /**
     * Raising this value makes onUpgrade drop and recreate every registered table, so all local
     * bookings and cards are lost on the next open.
     */
    private static final int DATABASE_VERSION = 42;

    /**
     * Keys are the registered entity classes, preset with null values, and getDao replaces a null
     * with the created DAO. The key set also drives table creation and dropping and what
     * getStorableEntities returns, so a new entity needs a put in the constructor to get a table.
     */
    private final Map<Class, MagentaBaseDao> daoMap = new HashMap<>();
    private final Context context;
    /**
     * Field-injected, so it is set only after construction; onUpgrade calls it when an older
     * database is opened.
     */
    @Inject
    private AuthDataStorage authDataStorage;

    private BookingDataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        this.context = context;
        daoMap.put(Booking.class, null);
        daoMap.put(BookingService.class, null);
        daoMap.put(BookingStop.class, null);
        daoMap.put(ReferenceType.class, null);
        daoMap.put(BookingProperty.class, null);
        daoMap.put(SpecialAddress.class, null);
        daoMap.put(CreditCard.class, null);
        daoMap.put(RatingQuestionType.class, null);
        daoMap.put(BookingExtra.class, null);
        daoMap.put(LoyaltyCard.class, null);
    }

    @Inject
    private BookingDataBaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in HashMap key order, which is unspecified. A failure is logged
            // and rethrown unchecked, so opening the database fails.
            for (Class key : daoMap.keySet()) {
                TableUtils.createTable(connectionSource, key);
            }
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class aClass : daoMap.keySet()) {
                // The true argument makes dropTable ignore errors, such as a table that does not
                // exist yet. onCreate is then reused to rebuild every registered table.
                TableUtils.dropTable(connectionSource, aClass, true);
            }
            authDataStorage.onUpgradeDataStorage();
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVersion);
            throw new RuntimeException(e);
        }
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        // The first read takes no lock. On a miss, the lookup repeats inside the lock so that two
        // threads that both saw null do not each create and store a DAO. Each DAO is cast to
        // MagentaBaseDao before caching, so an entity whose DAO is not one fails here with
        // ClassCastException.
        D result = (D) daoMap.get(clazz);
        if (result == null) {
            synchronized (daoMap) {
                result = (D) daoMap.get(clazz);
                if (result == null) {
                    result = super.getDao(clazz);
                    daoMap.put(clazz, (MagentaBaseDao) result);
                }
            }
        }
        return result;
    }

    @Override
    public void close() {
        // The connection is closed first, and then daoMap is emptied, dropping the cached DAOs.
        super.close();
        daoMap.clear();
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<Class> getStorableEntities() {
        return daoMap.keySet();
    }

    /**
     * The query runs only when subscribed, on the subscriber's thread, and a SQLException arrives
     * as onError.
     */
    public Observable<Booking> getBooking(final long remoteId) {
        return Observable.fromCallable(() -> getBookingByRemoteId(remoteId));
    }

    public Booking getBookingByRemoteId(long remoteId) throws SQLException {
        return getBookingDao().queryByRemote(remoteId);
    }

    public Observable<List<ReferenceType>> getReferenceTypes() {
        return Observable.fromCallable(() -> ((ReferenceTypeDao) getDao(ReferenceType.class)).queryActiveReferenceTypes());
    }

    public Observable<List<RatingQuestionType>> getRatingQuestions() {
        return Observable.fromCallable(() -> ((RatingQuestionTypeDao) getDao(RatingQuestionType.class)).getQuestions());
    }

    public Observable<List<BookingExtra>> getBookingExtras() {
        return Observable.fromCallable(() -> ((BookingExtraDao) getDao(BookingExtra.class)).queryForAll());
    }

    public Observable<Integer> updateBooking(final Booking booking) {
        return Observable.fromCallable(() -> getBookingDao().update(booking));
    }

    /**
     * Stamps the current account before writing. A booking whose remote id is already stored takes
     * that local id, is updated, and has its stops merged; otherwise a row is created. Returns the
     * row count ORMLite reports for the update or create.
     */
    public int createOrUpdateBooking(Booking booking) throws SQLException {
        BookingDao bookingDao = getBookingDao();
        booking.setAccountId(MagentaBaseDao.currentAccountId());

        Long bookingId = bookingDao.localIdByRemote(booking.getRemoteId());
        int result;
        if (bookingId != null) {
            booking.setLocalId(bookingId);
            result = bookingDao.update(booking);
            bookingDao.mergeStops(booking);
        } else {
            result = bookingDao.create(booking);
        }
        return result;
    }

    public BookingDao getBookingDao() throws SQLException {
        return getDao(Booking.class);
    }

    public Observable<Integer> deleteCreditCard(final CreditCard card) {
        return Observable.fromCallable(() -> {
            CreditCardDao creditCardDao = getDao(CreditCard.class);
            DeleteBuilder<CreditCard, Long> deleteBuilder = creditCardDao.deleteBuilder();
            // in() with a single value matches rows whose remote_id equals the card's; the
            // observable emits the number of rows deleted.
            deleteBuilder.where().in("remote_id", card.getRemoteId());
            return deleteBuilder.delete();
        });
    }

    /**
     * A null card, no match or a SQLException all give false; only the remote id is compared.
     */
    public boolean isCardExists(CreditCard card) {
        if (card == null) {
            return false;
        }
        try {
            CreditCardDao dao = getDao(CreditCard.class);
            return dao.queryBuilder().where().eq("remote_id", card.getRemoteId()).countOf() > 0;
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error", e);
            return false;
        }
    }

    /**
     * Among the current account's cards, the first flagged as default wins. With none flagged, the
     * first card in query order is returned. The result is null when there are no cards or the
     * query fails.
     */
    public CreditCard getDefaultCreditCard() {
        try {
            CreditCardDao dao = getDao(CreditCard.class);
            List<CreditCard> cards = dao.queryAllForCurrentAccount();
            if (CollectionUtils.isEmpty(cards)) {
                return null;
            }
            //first check if there's a 'default' card
            for (CreditCard card : cards) {
                if (card.isUseAsDefault()) {
                    return card;
                }
            }
            //otherwise get first card in the list
            return cards.get(0);

        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Unlike getDefaultCreditCard there is no fallback: the result is null unless some card
     * carries the default-account flag.
     */
    public CreditCard getDefaultAccountCreditCard() {
        try {
            CreditCardDao dao = getDao(CreditCard.class);
            List<CreditCard> cards = dao.queryAllForCurrentAccount();
            if (CollectionUtils.isEmpty(cards)) {
                return null;
            }
            for (CreditCard card : cards) {
                if (card.isDefaultAccountCreditCard()) {
                    return card;
                }
            }
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Finds the current account's bookings with a pickup stop at exactly this address and keeps
     * those that are cancelled, completed or COA. It returns the additional instructions of the
     * most recent one by date. With no such booking, or on a SQL error, the empty string is
     * returned; of two finished bookings from the same pickup, the later one's notes win.
     */
    public String getLastNotesForPickup(String pickupAddress) {
        String result = "";
        try {
            MagentaBaseDao<BookingStop, Long> stopDao = getDao(BookingStop.class);
            // The subquery selects booking_id values from stops, and SelectArg binds the stop type
            // and address as query parameters.
            QueryBuilder<BookingStop, Long> subQuery = stopDao.queryBuilder().selectColumns("booking_id");
            subQuery.where()
                    .eq("type", new SelectArg(BookingStop.StopType.PICKUP))
                    .and()
                    .eq("address", new SelectArg(pickupAddress))
                    .and()
                    .eq("account_id", MagentaBaseDao.currentAccountId());

            BookingDao bookingDao = getBookingDao();
            // Ordering by date descending and taking queryForFirst picks the newest match.
            Booking booking = bookingDao.queryBuilder().orderBy("date", false).
                    where().in("_id", subQuery).and().in("status",
                    BookingStatus.CANCELLED, BookingStatus.COMPLETED, BookingStatus.COA).queryForFirst();
            if (booking != null) {
                result = booking.getAdditionalInstructions();
            }
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
        }

        return result;
    }

    /**
     * getActiveCard runs only when the observable is subscribed.
     */
    public Observable<LoyaltyCard> loadLoyaltyCard() {
        return Observable.fromCallable(() -> ((LoyaltyCardDao) getDao(LoyaltyCard.class)).getActiveCard());
    }
}
