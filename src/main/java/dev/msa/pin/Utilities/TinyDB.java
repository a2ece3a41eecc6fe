package dev.msa.pin.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * TinyDB.java is a minimal class for storing data locally on the device.
 * Data is stored using the SharedPreferences object for complete persistence
 * and ease of use. Lists are encoded before storage and decoded after
 * retrieval.
 */
public class TinyDB {

  private SharedPreferences prefs;
  private String DEFAULT_APP_IMAGEDATA_DIRECTORY = "";

  /**
   *
   * @param context The context from which the TinyDb will operate from. In n00b terms, pass it the activity in which you're calling it from.
   *
   */
  public TinyDB(Context context) {
	  // Always the app's default preferences file, so every TinyDB instance reads and writes the
	  // same keys whatever Context it gets.
	  this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * @param key The key value of the preference you want to retrieve, passed as a String.
   * @return Boolean Returns the Boolean value at the specified preference.
   */
  public boolean getBoolean(String key) {
    // A missing key reads as false.
    return prefs.getBoolean(key, false);
  }

  /**
   * @param key The key value of the preference you want to retrieve, passed as a String.
   * @return int Returns the int value at the specified preference.
   */
  public int getInt(String key) {
    // A missing key reads as 0.
    return prefs.getInt(key, 0);
  }

  /**
   * @param key The key value of the preference you want to retrieve, passed as a String.
   * @return Long Returns the Long value at the specified preference.
   */
  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  /**
   * @param key The key value of the preference you want to retrieve, passed as a String.
   * @return ArrayList<String> Returns the ArrayList<String> value at preference.
   */
  public ArrayList<String> getStringList(String key) {
    // A missing key reads as an empty list. A saved list holding a single empty string also reads
    // back empty, because TextUtils.split returns no elements for an empty string.
    return new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString(key,
				    ""), "‚‗‚")));
  }

  /**
   * @param key   Identifier for the value.
   * @param stringArrayList Any ArrayList<String> to be saved as Strings.
   */
  public void putStringList(String key, ArrayList<String> stringArrayList) {
    // An element that contains the separator comes back split into several elements.
    checkForNullKey(key);
    String[] myStringList = stringArrayList.toArray(new String[stringArrayList.size()]);
    prefs.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
  }


  /**
   * apply() updates the in-memory values at once and writes to disk in the background, so reads in
   * this process see the value immediately.
   */
  public void putString2(String key, String value) {
    checkForNullKey(key);
    // A null value throws NullPointerException before anything is written.
    checkForNullValue(value);
    prefs.edit().putString(key, value).apply();
  }


  public void putLong2(String key, long value) {
    checkForNullKey(key);
    prefs.edit().putLong(key, value).apply();
  }

  public void putInt2(String key, int value) {
    checkForNullKey(key);
    prefs.edit().putInt(key, value).apply();
  }


  public void putBoolean2(String key, boolean value) {
    checkForNullKey(key);
    prefs.edit().putBoolean(key, value).apply();
  }

  /**
   * @param key The name of the preference you want to retrieve, passed as a String.
   * @return String Returns the String value at the specified preference.
   */
  public String getString(String key) {
    // A missing key returns DEFAULT_APP_IMAGEDATA_DIRECTORY's value.
    return prefs.getString(key, DEFAULT_APP_IMAGEDATA_DIRECTORY);
  }

  /**
   * Returns nothing - performs the function of clearing all preferences.
   */
  public void clear2() {
    // Removes every key in the shared file, including those written through other TinyDB
    // instances.
    prefs.edit().clear().apply();
  }


  public void checkForNullKey(String key) {
    if (key == null) {
      throw new NullPointerException();
    }
  }


  public void checkForNullValue(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
  }
}
