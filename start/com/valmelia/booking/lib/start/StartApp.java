/*
 * Drives the app end to end in one JUnit test: the in-memory booking server is seeded, screens
 * open in a set order, and each screen's visible text is printed. Login and one sync round must
 * come before the booking details screen so that the booking is stored locally to be shown. show
 * builds and resumes an activity, waits through waitFor, then hands the decor view to print, which
 * walks the view tree.
 */
package com.valmelia.booking.lib.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.created.CreatedBookingActivity;
import com.valmelia.booking.server.BookingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as Android would. It starts the booking
 * server stand-in with one account and one booking, opens the launcher screen and then each
 * screen through its own intent, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The seeded account, the registration credentials and the login all use these values, so they
     * must stay in step.
     */
    private static final String EMAIL = "ada@example.com";
    private static final String PASSWORD = "secret";

    @Test
    public void start() throws Exception {
        BookingServer server = BookingServer.start();
        try {
            // Account 7 is activated, so POST /login succeeds. Booking 501 is filed under it, so
            // GET /bookings returns the booking for this account's token.
            server.addAccount(7, "A-1007", EMAIL, PASSWORD, true, "PERSONAL");
            server.addBooking(7, "{\"id\":501,\"status\":\"ALLOCATED\",\"date\":" + System.currentTimeMillis()
                    + ",\"price\":\"18.40\",\"methodOfPayment\":\"CASH\",\"serviceName\":\"Saloon\","
                    + "\"driver\":{\"id\":3,\"name\":\"Sam Driver\",\"phone\":\"+447700900123\"},"
                    + "\"vehicleDescription\":\"Silver Skoda Octavia\",\"vehicleRegNumber\":\"AB12 CDE\","
                    + "\"service\":{\"name\":\"Saloon\"},\"stops\":["
                    + "{\"id\":1,\"type\":\"PICKUP\",\"address\":\"10 Downing Street, London\",\"lat\":51.5034,\"lng\":-0.1276,\"eta\":240},"
                    + "{\"id\":2,\"type\":\"DROPOFF\",\"address\":\"King's Cross Station, London\",\"lat\":51.5308,\"lng\":-0.1238}]}");
            Context context = BookingApplication.getInstance();

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
            // resolveActivity gives null when no launcher activity matches, which fails here;
            // asSubclass throws if the class is not an Activity.
            Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            show("Launcher", launcherClass, launcher);

            // The registration keeps its credentials for the activation screen's Continue.
            RoboGuice.getInjector(context).getInstance(LoginManager.class).setRegistrationCredentials(EMAIL, PASSWORD);
            show("Account activation", AccountActivationActivity.class, AccountActivationActivity.intent(context, EMAIL));
            show("Registration: phone step", RegistrationActivity.class, RegistrationActivity.intent(context, false));

            // Sign in and sync, as the app does after login, so that the booking is stored.
            RoboGuice.getInjector(context).getInstance(LoginManager.class).login(EMAIL, PASSWORD).toBlocking().first();
            AtomicBoolean synced = new AtomicBoolean();
            // The listener is added before sync starts, so an early notification is not missed.
            RoboGuice.getInjector(context).getInstance(SyncProcessor.SyncNotificator.class).addListener(() -> synced.set(true));
            SyncProcessor syncProcessor = RoboGuice.getInjector(context).getInstance(SyncProcessor.class);
            syncProcessor.launchPeriodicSynchronisation(0);
            // Allows up to 250 rounds of 20 ms sleep, roughly 5 s; on timeout the run goes on
            // regardless.
            waitFor(synced, 250);
            syncProcessor.postStop();

            show("Booking details", CreatedBookingActivity.class, CreatedBookingActivity.intent(context, 501L));
        } finally {
            // Stopping in finally frees the port even when a step throws.
            server.stop();
        }
    }

    /** Idles the main looper while background work runs, until done is set or the rounds run out. */
    private static void waitFor(AtomicBoolean done, int rounds) throws InterruptedException {
        // Ends at whichever comes first: done being set or the rounds running out. Zero rounds
        // means no idling.
        for (int i = 0; i < rounds && !done.get(); i++) {
            // Runs the tasks queued on the main looper, then sleeps so other threads can make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(String title, Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen's background loads finish before it is read.
        waitFor(new AtomicBoolean(), 25);
        System.out.println("=== " + title + " (" + screen.getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden or gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
            System.out.println("  [image " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            // Walks depth first in child order, so the output follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
