/*
 * Holds one carrier's settings: Arabic and English names, a prefix and a suffix, an expected digit
 * count, flags for number search and QR search, and a list of QR blacklist strings. CountryPojo
 * fills it from JSON, and DefaultSettings fills it from preferences and saves it back. Getters
 * supply fallbacks for unset values: a null prefix reads as "", a null suffix reads as "#", and
 * the blacklist becomes an empty list on first read.
 */
package dev.msa.pin.Pojos;

import dev.msa.pin.Utilities.DefaultSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarrierPojo {

    /**
     * These defaults last only until a setter runs, and the setters accept null.
     */
    private String arabicName = "NA", englishName = "NA", prefix = "", suffix = "";
    private int digitsLength;
    private boolean numSearch = true, qrSearch = false;
    private List<String> qrSearchBlackStrings;

    /**
     * The language comes from the DefaultSettings singleton, which reads it once when it is first
     * created.
     */
    public String getDisplayName() {
        return DefaultSettings.getInstance().isArabic() ? getArabicName() : getEnglishName();
    }

    public void setDigitsLength(int digitsLength) {
        this.digitsLength = digitsLength;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    /**
     * The caller's list is kept as the same object, so later changes the caller makes to it show
     * up here.
     */
    public void setQrSearchBlackStrings(ArrayList<String> qrSearchBlackStrings) {
        try {
            this.qrSearchBlackStrings = qrSearchBlackStrings;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNumSearch(boolean numSearch) {
        this.numSearch = numSearch;
    }

    public String getArabicName() {
        return arabicName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setQrSearch(boolean qrSearch) {
        this.qrSearch = qrSearch;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getDigitsLength() {
        return digitsLength;
    }

    /**
     * Splits on "@", so "a@b" gives [a, b]. Arrays.asList returns a fixed-size list. A null string
     * throws inside the try, and the previous list is kept.
     */
    public void setQrSearchBlackStrings(String string) {
        try {
            this.qrSearchBlackStrings = Arrays.asList(string.split("@"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPrefix() {
        return prefix == null ? "" : prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Creating the list lazily lets callers such as DefaultSettings.saveCarrier copy it without a
     * null check.
     */
    public List<String> getQrSearchBlackStrings() {
        if (qrSearchBlackStrings == null)
            qrSearchBlackStrings = new ArrayList<>();
        return qrSearchBlackStrings;
    }

    public String getSuffix() {
        // "#" is the same default that CountryPojo.loadCarriers writes when the JSON has no "s"
        // key.
        return suffix == null ? "#" : suffix;
    }

    public boolean isNumSearch() {
        return numSearch;
    }

    public boolean isQrSearch() {
        return qrSearch;
    }

}
