/*
 * Collects the phone number for a registration step and forwards it to PhonePresenter for
 * checking. onViewCreated binds the views, passes the business flag from the fragment arguments to
 * the presenter, and routes the keyboard Next action and taps on the country-code area to
 * presenter calls. Choosing a country is a round trip: the presenter asks the fragment to open
 * CountryCodeSelectorActivity, and the result comes back through onActivityResult to the
 * presenter. showInfo keeps the base behavior and also passes a domain value to the presenter.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;
import com.valmelia.booking.lib.ui.view.BorderBitmapTransformation;
import com.valmelia.booking.lib.ui.view.PhoneCodeView;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class PhoneFragment extends BaseRegistrationFragment implements PhoneView {

    /**
     * Argument key set by newInstance and read in onViewCreated; the fragment must be created
     * through newInstance so that getArguments() is present.
     */
    public static final String ARG_BUSINESS = "business";
    /**
     * Request code matched in onActivityResult; any other code is passed to super.
     */
    private static final int REQUEST_CODE_COUNTRY = 0;

    private EditText editPhone;
    private ViewGroup phoneContainer;
    private TextView textQuestion;
    private PhoneCodeView phoneCodeView;
    private ImageView phoneCodeIcon;
    private ViewGroup clickCatcher;

    @InjectPresenter(type = PresenterType.WEAK, tag = "PhonePresenter")
    PhonePresenter phonePresenter;

    @InjectPresenter(type = PresenterType.WEAK, tag = "RegistrationInfoPresent")
    RegistrationInfoPresenter registrationInfoPresenter;

    @Inject
    CountryCodeHelper countryCodeHelper;

    public static PhoneFragment newInstance(boolean isBusiness) {
        PhoneFragment fragment = new PhoneFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BUSINESS, isBusiness);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textQuestion = view.findViewById(R.id.text_question);
        editPhone = view.findViewById(R.id.edit_phone);
        phoneCodeView = view.findViewById(R.id.phone_code_view);
        phoneCodeIcon = view.findViewById(R.id.profile_country_icon);
        phoneContainer = view.findViewById(R.id.phone_container);
        clickCatcher = view.findViewById(R.id.click_catcher);

        // The listener returns true for every action, so the editor never applies its own
        // handling; only Next submits the number.
        editPhone.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                makeAction();
            }
            return true;
        });

        // A missing business key reads as false, which is Bundle's default for getBoolean.
        phonePresenter.onViewCreated(countryCodeHelper, getArguments().getBoolean(ARG_BUSINESS));
        editPhone.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // clickCatcher sits over the phone container, so taps there reach the presenter as a
        // country-code request rather than going to the views underneath.
        RxView.clicks(clickCatcher).compose(Transformers.<Void>applySingleClick()).subscribe(v -> phonePresenter.onCountryCodeClicked());
    }

    @Override
    public void makeAction() {
        // The raw field text is sent unchanged; any validation or formatting happens in the
        // presenter.
        phonePresenter.checkPhone(editPhone.getText().toString());
    }

    @Override
    public void showCountryCode(CountryCode countryCode) {
        // A null country code skips the flag and the code label, but focus, overlay layout and
        // keyboard handling still run.
        if (countryCode != null) {
            Glide.with(phoneCodeIcon.getContext())
                    .load(countryCodeHelper.getFlagImageResource(countryCode))
                    .transform(new BorderBitmapTransformation(getContext(), ContextCompat.getColor(phoneCodeIcon.getContext(), R.color.country_flag_border)))
                    .into(phoneCodeIcon);

            phoneCodeView.setCountryCode(countryCode);
        }

        editPhone.requestFocus();

        // Lays clickCatcher over phoneContainer each time a country code is shown.
        Utilities.layoutViewOverOther(phoneContainer, clickCatcher);

        // The keyboard is shown only while the fragment is visible to the user, so a hidden
        // fragment does not open it.
        if (getUserVisibleHint()) {
            Utilities.showKeyboard(getBaseActivity());
        }
    }

    @Override
    public void openCountryCodeSelector(CountryCode countryCode) {
        final Intent intent = CountryCodeSelectorActivity.intent(getActivity(), countryCode);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult under REQUEST_CODE_COUNTRY.
        startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }

    @Override
    public void showEnterPhoneText(String text) {
        textQuestion.setText(text);
    }

    @Override
    public void showNationalNumber(String nationalNumber) {
        editPhone.setText(nationalNumber);
        // Moves the cursor to the end after the text is replaced, so further typing extends the
        // number.
        Utilities.placeCursorAtEnd(editPhone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the selected country code from the "data" extra when the selector
                    // returns RESULT_OK; on cancel, nothing is passed to the presenter.
                    CountryCode code = data.getParcelableExtra("data");
                    phonePresenter.onCountryCodeSelected(code);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPhoneChecked(String phoneNumber) {
    }

    @Override
    public void showInfo(String titleText, String buttonText, String infoText, String howDoYouUseItText, String b2BDomainForEchoApp) {
        super.showInfo(titleText, buttonText, infoText, howDoYouUseItText, b2BDomainForEchoApp);
        // The base class displays the info first, then the domain value is handed to the
        // presenter.
        phonePresenter.onPhoneSelected(b2BDomainForEchoApp);
    }
}
