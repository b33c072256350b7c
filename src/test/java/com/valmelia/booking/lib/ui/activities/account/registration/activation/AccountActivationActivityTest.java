/*
 * Drives AccountActivationActivity on Robolectric against a local BookingServer that holds
 * accounts A and B. Tests open the screen through open, which destroys the previous screen first,
 * then click its buttons. They wait with await for server or view changes and check the next
 * started activity and LoginManager's user. tearDown closes the last screen before stopping the
 * server.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity.intent;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.home.HomeActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.server.BookingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AccountActivationActivityTest {

    private static final String A = "a@x", B = "b@x";
    private BookingServer server;
    private LoginManager loginManager;
    private ActivityController<AccountActivationActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BookingServer.start();
        // A is added with false here; a later test calls setActivated(A, true) before continue
        // succeeds.
        server.addAccount(1, "A1", A, "pa", false, "PERSONAL");
        server.addAccount(2, "B2", B, "pb", true, "PERSONAL");
        loginManager = get(LoginManager.class);
    }

    @After
    public void tearDown() {
        open(null);
        server.stop();
    }

    @Test
    public void showsEmailAndResends() throws Exception {
        assertTrue(text(open(intent(getApplication(), A)), R.id.text_long_message).contains(A));
        // The four-argument intent carries a blank first value, B's email and password, and the
        // message must still name B.
        Activity act = open(intent(getApplication(), " ", B, "pb"));
        assertTrue(text(act, R.id.text_long_message).contains(B));
        act.findViewById(R.id.button_resend).performClick();
        await(() -> server.getResentLinks(B) == 1);
        // Resending must not sign anyone in.
        assertNull(loginManager.getCurrentUser());
    }

    @Test
    public void continueLogsInOnceActivated() throws Exception {
        loginManager.setRegistrationCredentials(A, "pa");
        Activity act = open(intent(getApplication(), A));
        act.findViewById(R.id.button_continue).performClick();
        await(() -> act.findViewById(R.id.message) != null);
        // materialize turns the login error into a notification. The expected text is therefore
        // the custom message of the BookingException that logging in as A produces at this point.
        assertEquals(((BookingException) get(WsClient.class).login(A, "pa").materialize().toBlocking().first()
                .getThrowable()).getCustomErrorMessage(), text(act, R.id.message));
        // Up on the message only removes it. The screen finishes only on the later back press,
        // which starts WelcomeActivity.
        shadowOf(act).clickMenuItem(android.R.id.home);
        shadowOf(getMainLooper()).idle();
        assertNull(act.findViewById(R.id.message));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertStarted(act, WelcomeActivity.class);

        server.setActivated(A, true);
        Activity second = open(intent(getApplication(), A));
        second.findViewById(R.id.button_continue).performClick();
        // Once A is activated, continue finishes the screen with RESULT_OK and opens HomeActivity.
        await(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertStarted(second, HomeActivity.class);
    }

    @Test
    public void linkDataOffersProfiles() throws Exception {
        for (Profile profile : Profile.values()) {
            Activity act = open(intent(getApplication(), "B2", B, "pb"));
            await(() -> act.findViewById(R.id.account_types_buttons_container).isShown());
            // PERSONAL uses the personal button, and every other profile uses the business one.
            act.findViewById(profile == Profile.PERSONAL ? R.id.button_account_personal : R.id.button_account_business).performClick();
            assertStarted(act, HomeActivity.class);
            assertEquals(profile, loginManager.getCurrentUser().getProfile());
        }
    }

    @Test
    public void offersReLogin() throws Exception {
        server.setActivated(A, true);
        loginManager.login(A, "pa").toBlocking().first();
        // Runs the screen twice. Yes starts AuthActivity with B's email in extra_email, no starts
        // HomeActivity without it, and A stays signed in either way.
        for (boolean yes : new boolean[]{true, false}) {
            Activity act = open(intent(getApplication(), "B2", B, "pb"));
            assertTrue(act.findViewById(R.id.re_login_options_container).isShown());
            act.findViewById(yes ? R.id.action_yes : R.id.action_no).performClick();
            assertEquals(yes ? B : null, assertStarted(act, yes ? AuthActivity.class : HomeActivity.class).getStringExtra("extra_email"));
            assertEquals(A, loginManager.getCurrentUser().getEmail());
        }
    }

    private static <T> T get(Class<T> type) {
        return RoboGuice.getInjector(getApplication()).getInstance(type);
    }

    /**
     * Null only tears down the current screen, which tearDown relies on. Otherwise setup brings
     * the new screen up to resumed.
     */
    private Activity open(Intent start) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = start == null ? null : Robolectric.buildActivity(AccountActivationActivity.class, start).setup();
        return start == null ? null : controller.get();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so each call consumes one, and returns it for
     * further checks. If nothing was started, the call fails with a NullPointerException.
     */
    private static Intent assertStarted(Activity act, Class<?> screen) {
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 250 × 20 ms, five seconds in all; the final assert turns a timeout into a
        // test failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
