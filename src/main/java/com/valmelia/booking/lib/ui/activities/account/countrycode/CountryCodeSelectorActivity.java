/*
 * Lists the country codes from CountryCodeHelper in a single-choice ListView, checks the one
 * passed in, and finishes with the tapped code as the result.
 */
package com.valmelia.booking.lib.ui.activities.account.countrycode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.utils.CountryCodeHelper;

import java.util.List;

public class CountryCodeSelectorActivity extends BaseActivity {

    @Inject
    CountryCodeHelper countryCodeHelper;

    public static Intent intent(Context context, CountryCode current) {
        return new Intent(context, CountryCodeSelectorActivity.class).putExtra("current", current);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CountryCode> codes = countryCodeHelper.getCountryCodes();
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, codes));
        // indexOf finds the passed code by CountryCode.equals, and the extra is read under the key
        // "current" that intent() writes.
        list.setItemChecked(codes.indexOf(getIntent().getParcelableExtra("current")), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The caller reads the tapped code under "data" with RESULT_OK, while leaving with
            // back gives the activity's default RESULT_CANCELED and no data.
            setResult(RESULT_OK, new Intent().putExtra("data", codes.get(position)));
            finish();
        });
        setContentView(list);
    }
}
