/*
 * Every helper opens the same private preferences file, so a value written by one helper can be
 * read by another from just a context and a key.
 */
package fr.lornetro.monlienvisio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the app's "pref" SharedPreferences, shared with MyFirebaseMessagingService.
 */
public class Utils {

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public static void setSharedPreferenceValue(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferenceValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getSharedPreferenceValue(Context context, String key) {
        // A missing key reads as null. A key stored under another type makes getString throw
        // ClassCastException.
        return getSharedPreferences(context).getString(key, null);
    }

    public static boolean getSharedPreferenceBooleanValue(Context context, String key) {
        // A missing key reads as false.
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void removeSharedPreference(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
