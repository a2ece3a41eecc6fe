/*
 * Builds a JSON list of every platform region's English name and two-letter code once, when the
 * class loads, and keeps one RxBus per application object along with the static SIM flags.
 */
package dev.msa.pin;

import dev.msa.pin.rxbus.RxBus;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the app-wide state: the one RxBus that settings rows post on, the SIM flags, and the
 * country names with their codes that Utilities.getCountryCode looks names up in.
 */
public class Application extends android.app.Application {

    public static boolean isDualSim;
    public static boolean simReady;
    // [{"countryName": "Egypt", "countryCode": "EG"}, ...] for every region the platform knows
    public static String countriesJson = buildCountriesJson();

    private final RxBus bus = new RxBus();

    public RxBus getBus() {
        return bus;
    }

    private static String buildCountriesJson() {
        JSONArray countries = new JSONArray();
        try {
            for (String code : Locale.getISOCountries()) {
                JSONObject country = new JSONObject();
                // An empty language with English display keeps the names the same whatever the
                // device language is, so lookups by name give the same result everywhere.
                country.put("countryName", new Locale("", code).getDisplayCountry(Locale.ENGLISH));
                country.put("countryCode", code);
                countries.put(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countries.toString();
    }
}
