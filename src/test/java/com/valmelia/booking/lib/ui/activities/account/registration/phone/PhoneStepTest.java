/*
 * Tests the phone step of RegistrationActivity: its defaults, validation messages and checked
 * number, and that the number is kept across screens. It also covers picking a country code and
 * the bordered flag image. open builds the activity and uses flag to wait for the icon that Glide
 * loads. next types into the phone field and fires the keyboard's next action. The test attaches
 * itself to the step's presenter as a PhoneView and records only onPhoneChecked.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationActivity;
import com.valmelia.booking.lib.ui.view.BorderBitmapTransformation;
import com.valmelia.booking.lib.utils.CountryCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone step in its host; it also listens to the step's presenter as a second view.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStepTest implements PhoneView {

    private PhoneFragment fragment;
    private String checked;

    private ActivityController<RegistrationActivity> open() throws InterruptedException {
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class,
                RegistrationActivity.intent(RuntimeEnvironment.getApplication(), false)).setup();
        // The step sits directly in android.R.id.content of the host.
        fragment = (PhoneFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        flag();
        return controller;
    }

    /** Waits for the flag, which Glide loads off the main thread, so that no load outlives a test. */
    private ImageView flag() throws InterruptedException {
        ImageView flag = fragment.getView().findViewById(R.id.profile_country_icon);
        // Waits up to 250 × 20 ms. The loop stops once a drawable is set, but the view is returned
        // even if none arrived in time.
        for (int i = 0; i < 250 && flag.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return flag;
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void next(String number) {
        EditText edit = fragment.getView().findViewById(R.id.edit_phone);
        edit.setText(number);
        // Firing IME_ACTION_NEXT on the field triggers the step's check, just as the keyboard's
        // next key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    @Test
    public void checksNumberAndKeepsIt() throws Exception {
        ActivityController<RegistrationActivity> first = open();
        assertEquals("+44", text(R.id.phone_code_view));
        assertEquals(fragment.getString(R.string.phone_question), text(R.id.text_question));
        // From here on, onPhoneChecked writes into checked, which stays null until a number
        // passes.
        fragment.phonePresenter.attachView(this);
        // A lone space gets the empty-number error, and 0123 456 gets the invalid one; both
        // replace the question text.
        next(" ");
        assertEquals(fragment.getString(R.string.phone_error_empty), text(R.id.text_question));
        next("0123 456");
        assertEquals(fragment.getString(R.string.phone_error_invalid), text(R.id.text_question));
        assertEquals(null, checked);
        // The leading 0 and the spaces are dropped and +44 is added in front, giving
        // +447700900123.
        next("07700 900123");
        assertEquals("+447700900123", checked);

        // After the first host is finished and destroyed, a fresh one shows the national number
        // 7700900123 without the code.
        first.get().finish();
        first.pause().stop().destroy();
        open();
        assertEquals("7700900123", text(R.id.edit_phone));
    }

    @Test
    public void picksCountryCode() throws Exception {
        open();
        Activity activity = fragment.getActivity();
        fragment.getView().findViewById(R.id.click_catcher).performClick();
        // The click catcher starts the selector for a result. The test builds the selector from
        // that intent and later feeds its result back by hand.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity selector = Robolectric.buildActivity(CountryCodeSelectorActivity.class, started.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // The list opens with row 0 checked. Clicking row 1 closes the selector, and its result
        // switches the code to +353.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("+353", text(R.id.phone_code_view));
        // Waits for the new flag so that its load ends within this test.
        flag();
    }

    @Test
    public void showsBorderedFlag() throws Exception {
        open();
        Bitmap shown = ((GlideBitmapDrawable) flag().getDrawable()).getBitmap();
        // The corner pixel must be the border colour, and the centre must match the corner pixel
        // of the raw flag resource for the shown code.
        assertEquals(fragment.getResources().getColor(R.color.country_flag_border), shown.getPixel(0, 0));
        CountryCodeHelper helper = new CountryCodeHelper();
        int flagResource = helper.getFlagImageResource(helper.getCountryCode(text(R.id.phone_code_view)));
        assertEquals(BitmapFactory.decodeResource(fragment.getResources(), flagResource).getPixel(0, 0),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Glide caches the bordered flag under this id, so each border colour needs its own.
        assertNotEquals(new BorderBitmapTransformation(fragment.getContext(), Color.RED).getId(),
                new BorderBitmapTransformation(fragment.getContext(), Color.BLUE).getId());
    }

    @Override
    public void onPhoneChecked(String phoneNumber) {
        checked = phoneNumber;
    }

    /**
     * These callbacks are left empty because the fragment renders this state itself, and the tests
     * read the fragment's views instead.
     */
    @Override
    public void showCountryCode(CountryCode countryCode) {
    }

    @Override
    public void openCountryCodeSelector(CountryCode countryCode) {
    }

    @Override
    public void showEnterPhoneText(String text) {
    }

    @Override
    public void showNationalNumber(String nationalNumber) {
    }

    @Override
    public void makeAction() {
    }
}
