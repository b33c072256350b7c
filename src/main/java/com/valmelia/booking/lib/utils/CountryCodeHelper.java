package com.valmelia.booking.lib.utils;

import com.google.inject.Singleton;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;

import java.util.Arrays;
import java.util.List;

/**
 * The country codes, and the rule for a typed national number: spaces and a leading trunk 0 are
 * left out, then 7 to 12 digits must remain.
 */
@Singleton
public class CountryCodeHelper {

    private static final List<CountryCode> CODES = Arrays.asList(new CountryCode("GB", "44"),
            new CountryCode("IE", "353"), new CountryCode("FR", "33"), new CountryCode("DE", "49"));
    private static final int[] FLAGS = {R.drawable.flag_gb, R.drawable.flag_ie, R.drawable.flag_fr,
            R.drawable.flag_de};

    public List<CountryCode> getCountryCodes() {
        return CODES;
    }

    /** The code of the setting "country", else the first. */
    public CountryCode getDefaultCountryCode() {
        int index = CODES.indexOf(new CountryCode(Configuration.getInstance().getString("country", "GB"), null));
        return CODES.get(Math.max(index, 0));
    }

    public int getFlagImageResource(CountryCode code) {
        return FLAGS[CODES.indexOf(code)];
    }

    /** The code a full number ("+447700900123") starts with, or null. */
    public CountryCode getCountryCode(String fullNumber) {
        for (CountryCode code : CODES) {
            if (fullNumber.startsWith("+" + code.getDialCode())) {
                return code;
            }
        }
        return null;
    }

    /** The full number of a typed national one, or null when the rule refuses it. */
    public String getFullNumber(CountryCode code, String typed) {
        String national = typed.replace(" ", "").replaceFirst("^0", "");
        return national.matches("\\d{7,12}") ? "+" + code.getDialCode() + national : null;
    }
}
