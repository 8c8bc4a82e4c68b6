/*
 * Stores a text setting through ValuePreference; unlike the boolean and int settings, its default
 * may be null, so getValue returns null for a missing key unless a default was given.
 */
package app.android.preferences;

import android.content.SharedPreferences;

/** A text setting; null unless another default is given. */
public class StringPreference extends ValuePreference<String> {
    public StringPreference(String key) {
        this(key, null);
    }

    public StringPreference(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected String readValue(SharedPreferences preferences, String key, String defaultValue) {
        // getString takes the default as it is, null included, with no unboxing.
        return preferences.getString(key, defaultValue);
    }

    @Override
    protected void writeValue(SharedPreferences preferences, String key, String value) {
        // Only non-null text arrives here, because setValue removes the key for null.
        preferences.edit().putString(key, value).apply();
    }
}
