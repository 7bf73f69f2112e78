/*
 * Wraps the app's private SharedPreferences named "hokm". The getters return the stored value or
 * the given default. The put methods open a new editor on each call and return it without
 * applying, so nothing is stored until the caller calls apply() or commit().
 */
package com.garlabex.hokm.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. The put methods return the editor, so callers end with apply().
 */
public class Preferences {

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        // Uses the application context, so an instance holds no reference to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("hokm", Context.MODE_PRIVATE);
    }

    /** The platform keeps one SharedPreferences per name, so every instance reads the same store. */
    public static Preferences getInstance(Context context) {
        // Returns a new wrapper on every call, so callers need not keep one.
        return new Preferences(context);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * To change several keys together, chain more puts on the returned editor before a single
     * apply().
     */
    public SharedPreferences.Editor putInt(String key, int value) {
        return preferences.edit().putInt(key, value);
    }

    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return preferences.edit().putString(key, value);
    }
}
