/*
 * Runs the phone step of registration. onViewCreated must come first on each new view, because it
 * supplies the CountryCodeHelper that checkPhone uses. The country code is worked out once from
 * any phone already in the registration data, or taken from the helper's default. After that it
 * changes only when the user picks another code. checkPhone combines that code with the typed text
 * and, if the result is valid, writes it back to the registration data.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.BookingApplication;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationData;
import com.valmelia.booking.lib.utils.CountryCodeHelper;

import roboguice.RoboGuice;

@InjectViewState
public class PhonePresenter extends MvpPresenter<PhoneView> {

    private final Context context = BookingApplication.getInstance();
    /**
     * Registration data obtained from the RoboGuice injector; the phone is read from it and
     * written back to it.
     */
    private final RegistrationData registration = RoboGuice.getInjector(context).getInstance(RegistrationData.class);
    private CountryCodeHelper helper;
    private boolean business;
    private CountryCode countryCode;

    public void onViewCreated(CountryCodeHelper countryCodeHelper, boolean isBusiness) {
        helper = countryCodeHelper;
        business = isBusiness;
        // The helper and the business flag are refreshed for every new view, but the country code
        // is kept. This means a later view keeps the user's pick, and the view state replays the
        // last showCountryCode.
        if (countryCode != null) {
            return;
        }
        String phone = registration.getPhone();
        countryCode = phone == null ? null : helper.getCountryCode(phone);
        if (countryCode == null) {
            countryCode = helper.getDefaultCountryCode();
        } else {
            // Drops the dial code plus one leading character. For example, with a two-digit dial
            // code, "+447700900123" loses three characters and becomes "7700900123".
            getViewState().showNationalNumber(phone.substring(countryCode.getDialCode().length() + 1));
        }
        getViewState().showCountryCode(countryCode);
    }

    public void checkPhone(String text) {
        // null means the text is not a valid number with the current code. The error then tells a
        // blank field apart from an invalid number.
        String phone = helper.getFullNumber(countryCode, text);
        if (phone != null) {
            // The number is stored before the view is told, so the registration data already holds
            // it when onPhoneChecked runs.
            registration.setPhone(phone);
            getViewState().onPhoneChecked(phone);
        } else {
            getViewState().showEnterPhoneText(context.getString(text.trim().isEmpty()
                    ? R.string.phone_error_empty : R.string.phone_error_invalid));
        }
    }

    public void onCountryCodeClicked() {
        getViewState().openCountryCodeSelector(countryCode);
    }

    public void onCountryCodeSelected(CountryCode code) {
        countryCode = code;
        getViewState().showCountryCode(code);
    }

    /**
     * A business registration's question includes the given B2B domain; a personal one ignores it.
     */
    public void onPhoneSelected(String b2bDomain) {
        getViewState().showEnterPhoneText(business
                ? context.getString(R.string.phone_question_business, b2bDomain)
                : context.getString(R.string.phone_question));
    }
}
