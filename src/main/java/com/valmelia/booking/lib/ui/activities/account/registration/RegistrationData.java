package com.valmelia.booking.lib.ui.activities.account.registration;

import com.google.inject.Singleton;

/** The registration so far: the full phone number, e.g. "+447700900123". */
@Singleton
public class RegistrationData {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
