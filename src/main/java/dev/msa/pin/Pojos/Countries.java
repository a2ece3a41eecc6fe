/*
 * Keeps the ordered list of countries and maps list positions to country codes and to the carriers
 * saved in DefaultSettings. The first addCountry call puts a placeholder country ahead of the
 * given one, so position 0 is that placeholder, and failed lookups return 0. getCountries is null
 * until addCountry has run, so the other methods need at least one country added first.
 */
package dev.msa.pin.Pojos;

import android.util.Log;

import dev.msa.pin.Utilities.DefaultSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class Countries {

    private List<CountryPojo> countries;

    /**
     * Searches the carriers of the country at position for the saved primary carrier (slot 0) or
     * secondary carrier (any other slot), matching English names without regard to case. It
     * returns 0 when nothing matches or any step throws, for example when no carrier is saved.
     * Index 0 is the placeholder carrier that CountryPojo.loadCarriers adds first.
     */
    public int findCarrierIndex(int position, int slot) {
        int i = 0;
        try {
            CarrierPojo carrierPojo;
            CountryPojo countryPojo = getCountries().get(position);
            if (slot == 0) {
                carrierPojo = DefaultSettings.getInstance().getPrimaryCarrier();
            } else {
                carrierPojo = DefaultSettings.getInstance().getSecondaryCarrier();
            }
            String carrierName = carrierPojo.getEnglishName();
            for (CarrierPojo pojo : countryPojo.getCarriers()) {
                if (pojo.getEnglishName().equalsIgnoreCase(carrierName))
                    return i;
                else i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int indexOfCountry(String country) {
        // Starts at 1 so the placeholder is never matched. A miss returns 0, which selects the
        // placeholder.
        int i = 1;
        for (; i < getCountries().size(); i++)
            if (country.equalsIgnoreCase(getCountries().get(i).getCountryCode()))
                return i;
        return 0;
    }

    public List<String> getCountryFlags() {
        List<String> countryNames = new ArrayList<>();
        for (CountryPojo countryPojo : getCountries())
            countryNames.add(countryPojo.getFlag());
        return countryNames;
    }

    public void addCountry(CountryPojo country) {
        Log.e("err", "setCountryPojos " + country.getCountryCode() + " " + country.getIsoOrName() + " " + country.getName());
        if (countries == null) {
            countries = new ArrayList<>();
            // The placeholder's name and ISO are both DefaultSettings.getCountryName. Utilities
            // treats that label as the default country, so the placeholder's flag and code are
            // that same label rather than an emoji.
            CountryPojo defaultCountry = new CountryPojo();
            JSONObject param = new JSONObject();
            try {
                param.put("name", DefaultSettings.getInstance().getCountryName());
                param.put("name_ISO", DefaultSettings.getInstance().getCountryName());
                defaultCountry.loadFromJson(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            countries.add(defaultCountry);
        }
        countries.add(country);
    }

    /**
     * Returns one localized name per country in list order, in the device language read by
     * DefaultSettings.
     */
    public List getLocalizedCountryNames() {
        List list = new ArrayList();
        String language = DefaultSettings.getInstance().getLanguage();
        for (CountryPojo pojo : getCountries()) {
            list.add(pojo.getLocalizedName(language));
        }
        return list;
    }

    public List<CountryPojo> getCountries() {
        return countries;
    }

    /**
     * Sorts by ascending sortOrder. Collections.sort is stable and the placeholder's sortOrder
     * stays 0, so it keeps its place ahead of every other entry whose sortOrder is 0 or more.
     */
    public void sortCountries() {
        Collections.sort(getCountries(), new Comparator<CountryPojo>() {
            @Override
            public int compare(CountryPojo countryPojo, CountryPojo t1) {
                return countryPojo.compareTo(t1);
            }
        });
    }
}
