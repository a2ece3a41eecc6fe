/*
 * Process-wide singleton holding the device language, the default country and carrier labels, and
 * two saved carrier slots (0 primary, 1 secondary) with their country codes. getInstance reads the
 * language once. initialize must run with a Context before anything that uses tinyDB or the
 * labels: it creates the TinyDB, reads the two string resources and restores both slots.
 * saveCarrier writes a slot under appConstants keys with the slot number appended and updates that
 * slot in memory; loadCarriers reads the same keys. hasValidPrimary and hasValidSecondary decide
 * whether a slot is usable.
 */
package dev.msa.pin.Utilities;

import android.content.Context;
import android.util.Log;

import dev.msa.pin.Pojos.CarrierPojo;
import dev.msa.pin.R;

import java.util.ArrayList;
import java.util.Locale;

public class DefaultSettings {

    /**
     * countryName and carrierName are the placeholder labels that Countries, CountryPojo and
     * Utilities compare against.
     */
    private String countryName, carrierName, primaryCountryCode, secondaryCountryCode, language;
    private boolean arabic;

    private static DefaultSettings instance;
    /**
     * Null until initialize runs; setDefaultCarrier dereferences it.
     */
    private TinyDB tinyDB;

    private CarrierPojo primaryCarrier, secondaryCarrier;
    /**
     * getActiveCarrier picks the primary slot when this is 0 and the secondary for any other
     * value.
     */
    private int defaultCarrier;

    /**
     * Each slot is read in its own try, so a failure in slot 0 still lets slot 1 load. TinyDB
     * returns false for a missing boolean, so a slot that was never saved loads with numSearch
     * false, replacing CarrierPojo's default of true.
     */
    private void loadCarriers(Context c) {
        try {
            setPrimaryCountryCode(tinyDB.getString(appConstants.KEY_COUNTRY_CODE + "0"));
            // setDefaultCarrier also writes the value back to preferences, storing again what was
            // just read.
            setDefaultCarrier(tinyDB.getInt(appConstants.KEY_DEFAULT_CARRIER));
            CarrierPojo pojo = new CarrierPojo();
            pojo.setArabicName(tinyDB.getString(appConstants.KEY_CARRIER_ARABICNAME + "0"));
            pojo.setEnglishName(tinyDB.getString(appConstants.KEY_CARRIER_ENGLISHNAME + "0"));
            pojo.setNumSearch(tinyDB.getBoolean(appConstants.KEY_NUM_SRCH + "0"));
            pojo.setQrSearch(tinyDB.getBoolean(appConstants.KEY_QR_SRCH + "0"));
            pojo.setPrefix(tinyDB.getString(appConstants.KEY_PREFIX + "0"));
            pojo.setSuffix(tinyDB.getString(appConstants.KEY_SUFFIX + "0"));
            pojo.setDigitsLength(tinyDB.getInt(appConstants.KEY_DIGITSLENGTH + "0"));
            // getStringList returns a new ArrayList, which the carrier keeps as its blacklist.
            pojo.setQrSearchBlackStrings(tinyDB.getStringList(appConstants.KEY_QR_SEARCH_BLACK_STRINGS + "0"));
            setPrimaryCarrier(pojo, "rdd");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CarrierPojo pojo = new CarrierPojo();
            setSecondaryCountryCode(tinyDB.getString(appConstants.KEY_COUNTRY_CODE + "1"));
            pojo.setArabicName(tinyDB.getString(appConstants.KEY_CARRIER_ARABICNAME + "1"));
            pojo.setEnglishName(tinyDB.getString(appConstants.KEY_CARRIER_ENGLISHNAME + "1"));
            pojo.setNumSearch(tinyDB.getBoolean(appConstants.KEY_NUM_SRCH + "1"));
            pojo.setQrSearch(tinyDB.getBoolean(appConstants.KEY_QR_SRCH + "1"));
            pojo.setPrefix(tinyDB.getString(appConstants.KEY_PREFIX + "1"));
            pojo.setSuffix(tinyDB.getString(appConstants.KEY_SUFFIX + "1"));
            pojo.setDigitsLength(tinyDB.getInt(appConstants.KEY_DIGITSLENGTH + "1"));
            pojo.setQrSearchBlackStrings(tinyDB.getStringList(appConstants.KEY_QR_SEARCH_BLACK_STRINGS + "1"));
            setSecondaryCarrier(pojo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the language from the default Locale on the first call only. arabic is true only for
     * the language code "ar".
     */
    public static DefaultSettings getInstance() {
        if (instance == null) {
            instance = new DefaultSettings();
            instance.language=Locale.getDefault().getLanguage();
            instance.arabic = instance.language.equals("ar");
            Log.e("DefaultLang", instance.language);
        }
        return instance;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Persists right away through tinyDB, so it needs initialize to have run first.
     */
    public void setDefaultCarrier(int defaultCarrier) {
        this.defaultCarrier = defaultCarrier;
        tinyDB.putInt2(appConstants.KEY_DEFAULT_CARRIER, defaultCarrier);
    }

    /**
     * tinyDB must exist before loadCarriers reads from it. Any exception from loading is printed
     * and the labels stay set.
     */
    public void initialize(Context c) {
        tinyDB = new TinyDB(c);
        setCarrierName(c.getString(R.string.carrier));
        setCountryName(c.getString(R.string.country));
        try {
            loadCarriers(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSecondaryCarrier(CarrierPojo secondaryCarrier) {
        this.secondaryCarrier = secondaryCarrier;
    }

    /**
     * tag only feeds the log line.
     */
    public void setPrimaryCarrier(CarrierPojo primaryCarrier, String tag) {
        Log.e("carrierpojok set", "isNull" + (primaryCarrier == null) + " " + tag);
        this.primaryCarrier = primaryCarrier;

    }

    /**
     * Opens its own TinyDB from c instead of using the field. putString2 throws
     * NullPointerException on a null value. Prefix and suffix can't be null through their getters,
     * but a null name or countryCode stops the method before the in-memory slot is updated.
     */
    public void saveCarrier(CarrierPojo carrierPojo, String countryCode, Context c, int slot) {
        Log.e("saveddata", slot + " " + countryCode);
        TinyDB tinyDB = new TinyDB(c);
        // With slot 1 the country-code key becomes "cck1", the same key loadCarriers reads for the
        // secondary slot.
        String key_number = slot + "";
        tinyDB.putString2(appConstants.KEY_COUNTRY_CODE + key_number, countryCode);
        tinyDB.putString2(appConstants.KEY_CARRIER_ENGLISHNAME + key_number, carrierPojo.getEnglishName());
        tinyDB.putString2(appConstants.KEY_CARRIER_ARABICNAME + key_number, carrierPojo.getArabicName());
        tinyDB.putString2(appConstants.KEY_PREFIX + key_number, carrierPojo.getPrefix());
        tinyDB.putString2(appConstants.KEY_SUFFIX + key_number, carrierPojo.getSuffix());
        tinyDB.putInt2(appConstants.KEY_DIGITSLENGTH + key_number, carrierPojo.getDigitsLength());
        // The list is copied because putStringList takes an ArrayList, while the getter may return
        // the fixed-size list built from a split.
        tinyDB.putStringList(appConstants.KEY_QR_SEARCH_BLACK_STRINGS + key_number, new ArrayList<>(carrierPojo.getQrSearchBlackStrings()));
        tinyDB.putBoolean2(appConstants.KEY_QR_SRCH + key_number, carrierPojo.isQrSearch());
        tinyDB.putBoolean2(appConstants.KEY_NUM_SRCH + key_number, carrierPojo.isNumSearch());
        try {
            // Only slot 0 updates the primary slot in memory; any other number updates the
            // secondary slot. The keys written above carry the slot number exactly as passed.
            if (slot == 0) {
                setPrimaryCarrier(carrierPojo, "sdd");
                setPrimaryCountryCode(countryCode);
            } else {
                setSecondaryCarrier(carrierPojo);
                setSecondaryCountryCode(countryCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setPrimaryCountryCode(String primaryCountryCode) {
        this.primaryCountryCode = primaryCountryCode;
    }

    public CarrierPojo getPrimaryCarrier() {
        Log.e("carrierpojok",  " isNull = " + (primaryCarrier == null));
        return primaryCarrier;
    }

    public void setSecondaryCountryCode(String secondaryCountryCode) {
        this.secondaryCountryCode = secondaryCountryCode;
    }

    public CarrierPojo getSecondaryCarrier() {
        return secondaryCarrier;
    }

    public void setCountryName(String countryName) {
        Log.e("setcl", countryName);
        this.countryName = countryName;
    }

    public String getPrimaryCountryCode() {
        return primaryCountryCode;
    }

    public String getSecondaryCountryCode() {
        return secondaryCountryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public CarrierPojo getActiveCarrier() {
        return getDefaultCarrier() == 0 ? getPrimaryCarrier() : getSecondaryCarrier();
    }

    public int getDefaultCarrier() {
        return defaultCarrier;
    }

    /**
     * Both null and empty count as no code.
     */
    public boolean hasPrimaryCountryCode() {
        return getPrimaryCountryCode() != null && !getPrimaryCountryCode().isEmpty();
    }

    public boolean hasSecondaryCountryCode() {
        return getSecondaryCountryCode() != null && !getSecondaryCountryCode().isEmpty();
    }

    /**
     * A slot is usable when it has a country code and either number search is off, or number
     * search is on with a positive digit count. For example, code present, numSearch true and
     * digitsLength 0 gives false; the same slot with numSearch false gives true. The two Log calls
     * only print the terms of this test.
     */
    public boolean hasValidPrimary() {
        if (getPrimaryCarrier() == null)
            return false;
        Log.e("hasreq",  (hasPrimaryCountryCode() && getPrimaryCarrier().isNumSearch() && getPrimaryCarrier().getDigitsLength() > 0) + "-1- " + (hasPrimaryCountryCode() && !getPrimaryCarrier().isNumSearch()));
        Log.e("hasreq",  (getPrimaryCarrier() == null) + "1-" + hasPrimaryCountryCode() + "-2-" + (getPrimaryCarrier().isNumSearch()
                && getPrimaryCarrier().getDigitsLength() > 0) + "-3-" + (hasPrimaryCountryCode())
                + "-4-" + !getPrimaryCarrier().isNumSearch());
        return (hasPrimaryCountryCode() && getPrimaryCarrier().isNumSearch() && getPrimaryCarrier().getDigitsLength() > 0)
                || (hasPrimaryCountryCode() && !getPrimaryCarrier().isNumSearch());
    }

    /**
     * Applies the same rule as hasValidPrimary to the secondary slot.
     */
    public boolean hasValidSecondary() {
        if (getSecondaryCarrier() == null)
            return false;
        return (hasSecondaryCountryCode() && getSecondaryCarrier().isNumSearch()
                && getSecondaryCarrier().getDigitsLength() > 0) || (hasSecondaryCountryCode() && !getSecondaryCarrier().isNumSearch());
    }

    /**
     * Set once when getInstance first creates the singleton.
     */
    public boolean isArabic() {
        return arabic;
    }
}
