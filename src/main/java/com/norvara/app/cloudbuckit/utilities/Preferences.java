/*
 * Reads and writes string and boolean settings in one private SharedPreferences file named
 * CloudBuckIt. An unset string reads as an empty string, and an unset boolean as the caller's
 * default. Writes use apply, so memory is updated at once and the disk in the background.
 */
package com.norvara.app.cloudbuckit.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, in one shared preferences file.
 */
public class Preferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CloudBuckIt", Context.MODE_PRIVATE);
    }

    public static String getSharedPrefValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveSharedPrefValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolSharedPrefValue(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolSharedPrefValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
