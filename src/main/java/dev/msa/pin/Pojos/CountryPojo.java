/*
 * Describes one country: a name, an optional ISO string, flag text, a derived country code, a sort
 * order and its carriers. loadFromJson sets the name and ISO first, then derives the flag and code
 * through Utilities from getIsoOrName, so that order matters. loadCarriers adds a placeholder
 * carrier named by DefaultSettings.getCarrierName, followed by one CarrierPojo per JSON item.
 * Countries holds these objects and sorts them through compareTo.
 */
package dev.msa.pin.Pojos;

import androidx.annotation.NonNull;

import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryPojo implements Comparable {

    private String name, flag, iso, countryCode;
    private List<CarrierPojo> carriers;
    private int sortOrder;

    private void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private void setFlag(String flag) {
        this.flag = flag;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * language fills only the language part of the Locale, and the region is named in that language.
     */
    public String getLocalizedName(String language) {
        // For example, language "ar" with code "EG" gives Egypt's name written in Arabic.
        Locale locale = new Locale(language, getCountryCode());
        return locale.getDisplayCountry(locale);
    }

    public List<CarrierPojo> getCarriers() {
        if (carriers == null)
            carriers = new ArrayList<>();
        return carriers;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void loadCarriers(JSONArray jsonArray) {
        // This placeholder goes in first, so it sits at index 0, the index that
        // Countries.findCarrierIndex returns when no carrier matches.
        CarrierPojo carrierPojo = new CarrierPojo();
        carrierPojo.setEnglishName(DefaultSettings.getInstance().getCarrierName());
        carrierPojo.setArabicName(DefaultSettings.getInstance().getCarrierName());
        getCarriers().add(carrierPojo);
        // Reads keys ar, en, p, s, qr_srch, num_srch, n and qr_srch_black_strings. An absent key
        // keeps the CarrierPojo default, except "s", which is set to "#" explicitly.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            CarrierPojo pojo;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                pojo = new CarrierPojo();
                if (jsonObject.has("ar")) pojo.setArabicName(jsonObject.getString("ar"));
                if (jsonObject.has("en")) pojo.setEnglishName(jsonObject.getString("en"));
                if (jsonObject.has("p")) pojo.setPrefix(jsonObject.getString("p"));
                pojo.setSuffix(jsonObject.has("s") ? jsonObject.getString("s") : "#");
                if (jsonObject.has("qr_srch")) pojo.setQrSearch(jsonObject.getBoolean("qr_srch"));
                if (jsonObject.has("num_srch"))
                    pojo.setNumSearch(jsonObject.getBoolean("num_srch"));
                if (jsonObject.has("n")) pojo.setDigitsLength(jsonObject.getInt("n"));
                if (jsonObject.has("qr_srch_black_strings"))
                    pojo.setQrSearchBlackStrings(jsonObject.getString("qr_srch_black_strings"));
                getCarriers().add(pojo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * A missing "name" throws JSONException to the caller before any field is set.
     */
    public void loadFromJson(JSONObject jsonObject) throws JSONException {
        setName(jsonObject.getString("name"));
        if (jsonObject.has("name_ISO"))
            setIso(jsonObject.getString("name_ISO").equalsIgnoreCase("mmr") ? "MM" : jsonObject.getString("name_ISO"));
        // Flag and code both come from the ISO string, or from the name when there is no
        // "name_ISO". If Utilities throws, the exception reaches the caller with the name and ISO
        // already set.
        setFlag(Utilities.getFlagEmoji(getIsoOrName()));
        setCountryCode(Utilities.getCountryCode(getIsoOrName()));
    }

    /**
     * Names come out in carrier order, so index i matches getCarriers().get(i).
     */
    public List<String> getCarrierNames() {
        List<String> carrierNames = new ArrayList<>();
        try {
            for (CarrierPojo pojo : getCarriers()) {
                carrierNames.add(pojo.getDisplayName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carrierNames;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Orders by ascending sortOrder: 3 against 5 gives -2, so 3 sorts first. The raw
        // Comparable means the argument is cast, and a non-CountryPojo throws ClassCastException.
        return getSortOrder() - ((CountryPojo) o).getSortOrder();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFlag() {
        return flag;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public String getIsoOrName() {
        return iso != null ? iso : getName();
    }
}
