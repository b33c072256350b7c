/*
 * Runs the booking synchronisation on a worker of the io scheduler. Each run fetches the bookings
 * from WsClient, stores them through a BookingMerger tied to a fresh MergeProcessor, and tells the
 * SyncNotificator listeners when the merged update code is not zero. launchPeriodicSynchronisation
 * and postStop are synchronized, so a restart and a stop never interleave over the worker field.
 */
package com.valmelia.booking.lib.services.sync;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.merge.BookingMerger;
import com.valmelia.booking.lib.services.merge.MergeProcessor;
import com.valmelia.booking.lib.services.merge.MergerFactory;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** Fetches and stores the signed-in account's bookings on an io thread, now and then. */
@Singleton
public class SyncProcessor {
    private static final int PERIOD_SECONDS = 60;

    @Inject
    private WsClient wsClient;

    @Inject
    private BookingDataBaseHelper dataBaseHelper;

    @Inject
    private SyncNotificator notificator;

    private Scheduler.Worker worker;

    /** Restarts the sync: first after delaySeconds, then every PERIOD_SECONDS. */
    public synchronized void launchPeriodicSynchronisation(int delaySeconds) {
        // Cancelling the old worker first keeps a restart from leaving two schedules running.
        postStop();
        worker = Schedulers.io().createWorker();
        // Example: delaySeconds 0 runs at 0, 60 and 120 seconds, and delaySeconds 30 runs at 30,
        // 90 and 150.
        worker.schedulePeriodically(this::synchronise, delaySeconds, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void postStop() {
        if (worker != null) {
            worker.unsubscribe();
        }
    }

    private void synchronise() {
        try {
            // Blocks this io thread until WsClient emits the first list.
            List<Booking> bookings = wsClient.getBookings().toBlocking().first();
            MergeProcessor mergeProcessor = new MergeProcessor();
            // The cast holds because MergerFactory builds a BookingMerger for Booking.class.
            BookingMerger merger = (BookingMerger) MergerFactory.getInstance().createMerger(Booking.class);
            merger.init(mergeProcessor, dataBaseHelper);
            // Unfiltered: stored bookings take the server's changes too.
            merger.processServerOnlyWithoutFilter(bookings);
            if (mergeProcessor.getUpdateCode() != 0) {
                notificator.notifyListeners();
            }
        } catch (Exception e) {
            // Any failure is logged and kept inside the scheduled action, so it does not reach the
            // worker.
            ApplicationLog.w("SyncProcessor", e);
        }
    }

    /** Runs its listeners on the main thread when a sync stored new data. */
    @Singleton
    public static class SyncNotificator {
        /**
         * A copy-on-write list lets listeners be added or removed while a notification iterates
         * over its snapshot.
         */
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Runnable listener) {
            listeners.add(listener);
        }

        public void removeListener(Runnable listener) {
            listeners.remove(listener);
        }

        void notifyListeners() {
            // Posting to the main looper runs each listener on the main thread, whatever thread
            // the sync used.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Runnable listener : listeners) {
                    listener.run();
                }
            });
        }
    }
}
