/*
 * Stand-in for the Tray library's preferences object (net.grandcentrix.tray.AppPreferences, which
 * the app calls PreferenceStore). Tray is not served here. This replacement keeps every value as a
 * string in the app's SharedPreferences file "tray", as Tray keeps its values as strings, so a
 * value put as one type can be read as another. It has only the members the app calls, in the
 * forms the app calls them: getInt(default, key), putInt(value, key) and so on.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    /** The stored value; a missing key throws. */
    public String getString(String key) throws ItemNotFoundException {
        String value = preferences.getString(key, null);
        if (value == null) {
            throw new ItemNotFoundException("Value for key <" + key + "> not found");
        }
        return value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return Boolean.parseBoolean(getString(key));
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }

    /** The default for a missing key; a value that is not a number throws WrongTypeException. */
    public int getInt(int defaultValue, String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (ItemNotFoundException e) {
            return defaultValue;
        } catch (NumberFormatException e) {
            throw new WrongTypeException(e);
        }
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void putInt(int value, String key) {
        putString(key, String.valueOf(value));
    }

    public void putShort(short value, String key) {
        putString(key, String.valueOf(value));
    }

    /** Stores an equalizer band level under the band's name. */
    public void putBandLevel(short value, String key) {
        putString(key, String.valueOf(value));
    }
}
