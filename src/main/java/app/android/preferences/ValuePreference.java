package app.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talnemex.libapplication.BaseApplication;

/**
 * One value kept under a key in the app's default shared preferences (the ones the settings
 * screen edits), read and written through {@link #getValue()} and {@link #setValue(Object)}.
 * Subclasses say how the value is stored.
 */
public abstract class ValuePreference<T> {
    private final String key;
    private final T defaultValue;
    private final SharedPreferences preferences;

    protected ValuePreference(String key, T defaultValue) {
        this(key, defaultValue, null);
    }

    /** A null {@code preferences} means the app's default shared preferences. */
    protected ValuePreference(String key, T defaultValue, SharedPreferences preferences) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.preferences = preferences;
    }

    public String getKey() {
        return key;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    protected SharedPreferences getPreferences() {
        if (preferences != null) return preferences;
        Context context = BaseApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public T getValue() {
        SharedPreferences prefs = getPreferences();
        if (!prefs.contains(key)) return defaultValue;
        return readValue(prefs, key, defaultValue);
    }

    /** A null value removes the key, so the default applies again. */
    public void setValue(T value) {
        SharedPreferences prefs = getPreferences();
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            writeValue(prefs, key, value);
        }
        onValueChanged();
    }

    /** Called after every {@link #setValue(Object)}. */
    protected void onValueChanged() {
    }

    protected abstract T readValue(SharedPreferences preferences, String key, T defaultValue);

    protected abstract void writeValue(SharedPreferences preferences, String key, T value);
}
