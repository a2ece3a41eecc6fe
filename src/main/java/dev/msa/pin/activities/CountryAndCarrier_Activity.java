/*
 * Loads the stored countries with their carriers into two linked spinners. Choosing a country
 * refills the carrier spinner, and the slot's saved country and carrier start selected. Save
 * checks both choices, passes the carrier and country code to DefaultSettings for the slot, and
 * closes.
 */
package dev.msa.pin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import dev.msa.pin.Pojos.Countries;
import dev.msa.pin.Pojos.CountryPojo;
import dev.msa.pin.R;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TinyDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the country and carrier of one SIM slot ("simID") from the countries stored under
 * "defJson". Index 0 of either list is the placeholder and can't be saved. On the first run
 * ("fst_run") saving goes on through Splash_Activity; otherwise it returns to Settings.
 */
public class CountryAndCarrier_Activity extends BaseActivity {
    private Countries countries = new Countries();
    private Spinner countrySpinner;
    private Spinner carrierSpinner;
    private int simID;
    /**
     * The position whose carriers the carrier spinner holds, or -1 before any. The spinner fires
     * onItemSelected for its initial selection too; this check makes that call a no-op, so the
     * saved carrier selection survives.
     */
    private int shownCountry = -1;

    /**
     * Each entry of the "defJson" array becomes a CountryPojo with its "sort" value (0 when
     * missing, through optInt) and its carriers, and the list is then sorted. An entry without
     * "carriers" throws and ends the loop, which leaves the earlier countries unsorted. JSON that
     * can't be parsed leaves the list empty.
     */
    private void loadCountries() {
        try {
            JSONArray jsonArray = new JSONArray(new TinyDB(this).getString("defJson"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CountryPojo country = new CountryPojo();
                country.loadFromJson(jsonObject);
                country.setSortOrder(jsonObject.optInt("sort"));
                country.loadCarriers(jsonObject.getJSONArray("carriers"));
                countries.addCountry(country);
            }
            countries.sortCountries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the carriers of the country at position and selects the one saved for this slot.
     */
    private void showCarriers(int position) {
        shownCountry = position;
        carrierSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countries.getCountries().get(position).getCarrierNames()));
        carrierSpinner.setSelection(countries.findCarrierIndex(position, simID));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_carrier);
        simID = getIntent().getIntExtra("simID", 0);
        countrySpinner = findViewById(R.id.country_spinner);
        carrierSpinner = findViewById(R.id.carrier_spinner);
        loadCountries();

        // Each label is a flag and a localized name with the same index. The loop runs over the
        // flags, so the names list must be at least as long.
        List<String> flags = countries.getCountryFlags();
        List names = countries.getLocalizedCountryNames();
        List<String> countryNames = new ArrayList<>();
        for (int i = 0; i < flags.size(); i++)
            countryNames.add(flags.get(i) + " " + names.get(i));
        countrySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countryNames));

        // Slot 0 reads the primary country and any other slot reads the secondary. A null code is
        // passed to indexOfCountry as an empty string.
        String savedCountry = simID == 0 ? DefaultSettings.getInstance().getPrimaryCountryCode() : DefaultSettings.getInstance().getSecondaryCountryCode();
        int countryIndex = countries.indexOfCountry(savedCountry == null ? "" : savedCountry);
        countrySpinner.setSelection(countryIndex);
        showCarriers(countryIndex);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != shownCountry)
                    showCarriers(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    void save() {
        int countryIndex = countrySpinner.getSelectedItemPosition();
        int carrierIndex = carrierSpinner.getSelectedItemPosition();
        // Position 0 is the placeholder, and -1 (Spinner.INVALID_POSITION) comes back when nothing
        // is selected, so both are refused with a toast.
        if (countryIndex <= 0 || carrierIndex <= 0) {
            Toast.makeText(this, R.string.pick_country_and_carrier, Toast.LENGTH_LONG).show();
            return;
        }
        CountryPojo country = countries.getCountries().get(countryIndex);
        DefaultSettings.getInstance().saveCarrier(country.getCarriers().get(carrierIndex), country.getCountryCode(), this, simID);
        // On the first run the launch continues through the splash screen; in every case this
        // screen finishes.
        if (getIntent().getBooleanExtra("fst_run", false))
            startActivity(new Intent(this, Splash_Activity.class));
        finish();
    }
}
