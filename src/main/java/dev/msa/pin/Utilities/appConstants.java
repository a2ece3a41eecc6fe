/*
 * Preference key names shared by DefaultSettings.saveCarrier and loadCarriers. Each per-slot key
 * gets the slot number appended, so "cck" becomes "cck0"; KEY_DEFAULT_CARRIER is used as is.
 */
package dev.msa.pin.Utilities;

public interface appConstants {

    String KEY_COUNTRY_CODE = "cck";
    String KEY_CARRIER_ENGLISHNAME = "cENName";
    String KEY_CARRIER_ARABICNAME = "cARName";
    String KEY_NUM_SRCH = "num_srch";
    String KEY_QR_SRCH = "qr_srch";
    String KEY_PREFIX = "Prefix";
    String KEY_SUFFIX = "Suffix";
    String KEY_QR_SEARCH_BLACK_STRINGS = "Qr_search_black_strings";
    String KEY_DIGITSLENGTH = "digitsLength";
    String KEY_DEFAULT_CARRIER = "defcarrier";
}
