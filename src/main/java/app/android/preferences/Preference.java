/*
 * Stores an int setting through ValuePreference, which handles a missing key and null values, so
 * this class only reads and writes an int in SharedPreferences.
 */
package app.android.preferences;

import android.content.SharedPreferences;

/** An int setting (counters, thresholds, versions); 0 unless another default is given. */
public class Preference extends ValuePreference<Integer> {
    public Preference(String key) {
        this(key, 0);
    }

    public Preference(String key, Integer defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Integer readValue(SharedPreferences preferences, String key, Integer defaultValue) {
        // The Integer constructor accepts null, so a null default becomes 0 before unboxing;
        // getValue itself still returns null when the key is missing.
        return preferences.getInt(key, defaultValue == null ? 0 : defaultValue);
    }

    @Override
    protected void writeValue(SharedPreferences preferences, String key, Integer value) {
        // setValue removes the key for null, so no null reaches this unboxing.
        preferences.edit().putInt(key, value).apply();
    }
}
