/*
 * Stores bookings received from the server in the local database through ORMLite DAOs obtained in
 * init. processServerOnly optionally filters the incoming list against local bookings. For each
 * booking it then corrects stop aliases, carries over the rating-screen flag and driver photo from
 * the stored copy, and updates or creates the row by remote id. Stops dropped from an updated
 * booking are deleted, and recent addresses are posted for stops already stored. init must run
 * before any processing, since both DAOs are set only there.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.comparator.BookingComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookingMerger extends AbstractMerger<Booking> {

	/**
	 * This and corrector are created lazily on first use, from the base class's dataBaseHelper.
	 */
	private SpecialAddressProvider addressProvider;

	private AddressCorrector corrector;

	private BookingDao bookingDao;

	private MagentaBaseDao<BookingStop, Long> stopDao;

	protected BookingMerger() {
		super(Booking.class);
	}

	@Override
	public void init(MergeProcessor mergeProcessor, BookingDataBaseHelper databaseHelper) throws SQLException {
		super.init(mergeProcessor, databaseHelper);
		stopDao = databaseHelper.getDao(BookingStop.class);
		bookingDao = databaseHelper.getDao(Booking.class);
	}

	@Override
	public void merge(Booking newBooking, Booking currentBooking) throws SQLException {
	}

	/**
	 * Deletes this booking's stop rows whose local id is not in the new stop list, matching on
	 * booking_id and _id. The booking must already carry its local id, which is why it is called
	 * only after an update. For example, new stops with ids 5 and 7 remove a stored stop 9 of the
	 * same booking.
	 */
	private void mergeStops(Booking newBooking) throws SQLException {
		// delete stops from DB that are absent in passed list
		List<Long> currentStops = new ArrayList<>(newBooking.getStops().size());
		for (BookingStop bookingStop : newBooking.getStops()) {
			currentStops.add(bookingStop.getLocalId());
		}
		DeleteBuilder<BookingStop, Long> del = stopDao.deleteBuilder();
		del.where().eq("booking_id", new SelectArg(newBooking.getLocalId())).and().notIn("_id", currentStops);
		del.delete();
	}


	private AddressCorrector getCorrector() throws SQLException {
		if (corrector == null) {
			corrector = new AddressCorrector(new SpecialAddressProvider(dataBaseHelper));
		}
		return corrector;
	}

	private SpecialAddressProvider getAddressProvider() {
		if (addressProvider == null) {
			addressProvider = new SpecialAddressProvider(dataBaseHelper);
		}
		return addressProvider;
	}

	/**
	 * Stores server bookings after filtering them against the local ones.
	 */
	@Override
	public void processServerOnly(List<Booking> results) throws SQLException {
		processServerOnly(results, true);
	}

	public void processServerOnlyWithoutFilter(List<Booking> results) throws SQLException {
		processServerOnly(results, false);
	}

	/**
	 * An empty list returns at once and skips updateCode. Otherwise each booking is written in
	 * list order and updateCode runs once after the loop; a SQLException stops the loop and skips
	 * updateCode.
	 */
	private void processServerOnly(List<Booking> results, boolean needFilter) throws SQLException {
		if (results.isEmpty()) {
			return;
		}

		List<Booking> finalResults = needFilter ? filter(results) : results;

		for (Booking booking : finalResults) {
			List<BookingStop> stops = booking.getStops();

			getCorrector().correctAliases(stops);

			Booking oldBooking = bookingDao.queryByRemote(booking.getRemoteId());

			// Local-only values survive the server copy. The rating-screen flag is always kept.
			// The photo is kept only when the incoming driver matches the stored one and a stored
			// photo exists.
			if (oldBooking != null) {
				booking.setShowedRatingScreen(oldBooking.isShowedRatingScreen());

				if (booking.getDriver() != null && booking.getDriver().isSameDriver(oldBooking.getDriver())) {
					if (oldBooking.getPhoto() != null) {
						booking.setPhoto(oldBooking.getPhoto());
					}
				}
			}


			// Matching is by remote id: an existing row lends its local id, is updated, and has
			// its stale stops removed; otherwise a new row is created.
			Long bookingId = bookingDao.localIdByRemote(booking.getRemoteId());
			if (bookingId != null) {
				booking.setLocalId(bookingId);
				bookingDao.update(booking);
				mergeStops(booking);
			} else {
				bookingDao.create(booking);
			}

			// Recent addresses are posted only for stops whose remote id already has a stored row.
			for (BookingStop stop: stops) {
				if (stopDao.localIdByRemote(stop.getRemoteId()) != null) {
					getAddressProvider().postRecentAddress(stop, stop.getRemoteId());
				}
			}
		}
		updateCode();
	}

	/**
	 * Compares the current account's local bookings with the server list by remote id. Two null
	 * ids count as equal, and a null id orders before any non-null one. The result is sorted and
	 * then trimmed.
	 */
	private List<Booking> filter(List<Booking> results) throws SQLException {
		List<Booking> localBookings = bookingDao.queryAllForCurrentAccount();
		List<Booking> difference = Utilities.symmetricSubtraction(localBookings, results, (o1, o2) -> {
			if (o1.getRemoteId() == null) {
				return o2.getRemoteId() == null ? 0 : -1;
			}
			return o2.getRemoteId() == null ? 1 : o1.getRemoteId().compareTo(o2.getRemoteId());
		});
		List<Booking> finalResults = BookingComparator.sortBookings(difference);
		int newBookingLimit = (int) bookingDao.countOf(bookingDao.getCurrentAccountId());

		// newBookingLimit is the stored booking count for the current account. When it is positive
		// and the sorted list is at least that long, entries without a remote id at 1-based
		// position newBookingLimit or later are removed; removed items still count toward
		// positions. With a limit of 3 and null ids at positions 2 and 4, position 2 stays and
		// position 4 goes.
		if (newBookingLimit > 0 && finalResults.size() >= newBookingLimit) {
			int i = 0;
			Iterator<Booking> it = finalResults.iterator();
			while (it.hasNext()) {
				i++;
				Booking next = it.next();
				if (next.getRemoteId() == null) {
					if (i >= newBookingLimit) {
						it.remove();
					}
				}
			}
		}
		return finalResults;
	}

	@Override
	protected int getUpdateMask() {
		return 4;
	}

}
