/*
 * Stores a boolean setting through ValuePreference, which decides when a missing key falls back to
 * the default and when a null clears it, so this class only maps the value onto the boolean getter
 * and putter of SharedPreferences.
 */
package app.android.preferences;

import android.content.SharedPreferences;

/** A boolean setting; false unless another default is given. */
public class BooleanPreference extends ValuePreference<Boolean> {
    public BooleanPreference(String key) {
        this(key, false);
    }

    public BooleanPreference(String key, boolean defaultValue) {
        super(key, defaultValue);
    }

    public BooleanPreference(String key, boolean defaultValue, SharedPreferences preferences) {
        super(key, defaultValue, preferences);
    }

    @Override
    protected Boolean readValue(SharedPreferences preferences, String key, Boolean defaultValue) {
        // getValue calls this only after contains(key) succeeds; unboxing defaultValue cannot
        // fail, because every constructor takes a primitive boolean.
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    protected void writeValue(SharedPreferences preferences, String key, Boolean value) {
        // setValue turns null into a key removal, so value is never null here; apply() writes in
        // the background.
        preferences.edit().putBoolean(key, value).apply();
    }
}
