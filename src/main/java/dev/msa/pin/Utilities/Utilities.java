/*
 * Static helpers: a dp-to-pixel conversion, a title-case formatter, and lookups from a country
 * name or ISO string to a two-letter code and a flag emoji. The code lookup fills a shared
 * name-to-code map from Application.countriesJson on first use and reuses it afterwards. Both
 * lookups pass the default country label from DefaultSettings through unchanged, so
 * DefaultSettings.initialize must have set that label before they run.
 */
package dev.msa.pin.Utilities;

import android.content.res.Resources;
import android.util.Log;

import dev.msa.pin.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Utilities {

    public static int dpToPx(int dp) {
        // Scales by horizontal dpi against a baseline of 160: at an xdpi of 320, 10 dp gives 10 ×
        // 2 = 20 px.
        float px = dp * (Resources.getSystem().getDisplayMetrics().xdpi / 160f);
        return Math.round(px);
    }

    /**
     * Lowercases the text, then capitalizes the first letter of each space-separated word, so
     * "UNITED STATES" gives "United States" and "EGYPT" gives "Egypt". An empty word, such as one
     * produced by a double space, makes substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public static String toTitleCase(String givenString) {
        String lowerCase = givenString.toLowerCase();

        String[] words = lowerCase.split(" ");
        if (words.length > 1) {
            StringBuilder titleCase = new StringBuilder();
            for (String w : words) {
                titleCase.append(w.substring(0, 1).toUpperCase());
                titleCase.append(w.substring(1));
                titleCase.append(" ");
            }
            return titleCase.toString().trim();

        } else {
            return lowerCase.substring(0, 1).toUpperCase() +
                    lowerCase.substring(1);
        }
    }

    /**
     * Returns the input unchanged when it is the default label, or when its title-cased form isn't
     * a name in the map. For example, "EG" is looked up as "Eg" and comes back as "EG" when no
     * name matches.
     */
    public static String getCountryCode(String countryName) throws JSONException {
        if (isDefaultCountry(countryName))
            return countryName;
        // The map is filled only while it is empty. A JSON text that fails to parse throws to the
        // caller, and the next call tries again. An entry missing either field is skipped on its
        // own.
        if (countryCodes.size() == 0) {
            JSONArray countriesData = new JSONArray(Application.countriesJson);
            for (int k = 0; k < countriesData.length(); k++) {
                try {
                    String name = countriesData.getJSONObject(k).getString("countryName");
                    String code = countriesData.getJSONObject(k).getString("countryCode");
                    countryCodes.put(name, code);
                    Log.e("chains", name + " " + code);
                } catch (Exception e) {
                    Log.e("tt", "getCountryCode ");
                    e.printStackTrace();
                }
            }
        }
        // Keys are matched only in title case, so a name is found only if the JSON stores it that
        // way.
        String recorded = countryCodes.get(Utilities.toTitleCase(countryName));
        return recorded != null ? recorded : countryName;
    }


    // country name -> country code, filled from the bundled JSON on first lookup
    static Map<String, String> countryCodes = new HashMap<>();

    // turns the two code letters into regional indicator symbols
    public static String getFlagEmoji(String countryName) throws JSONException {
        if (isDefaultCountry(countryName))
            return countryName;
        String countryCode = getCountryCode(countryName);
        // Moves each letter from 'A' (0x41) onto the regional indicator block that starts at
        // U+1F1E6, so 'E' (0x45) becomes U+1F1EA. The code needs at least two uppercase A–Z
        // characters.
        int firstChar = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondChar = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(firstChar)) + new String(Character.toChars(secondChar));
    }

    /**
     * Compares with the default label without regard to case. The label must already be set by
     * DefaultSettings.initialize.
     */
    public static boolean isDefaultCountry(String countryName) {
        return DefaultSettings.getInstance().getCountryName().equalsIgnoreCase(countryName);
    }

}
