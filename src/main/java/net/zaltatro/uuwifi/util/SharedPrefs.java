/*
 * Reads and writes string and int values in the private preferences file "cachevalue"; each call
 * reopens it from the given context into the shared static field. Writes use apply, so they show
 * in memory at once and reach disk in the background. Only putString catches exceptions.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private static SharedPreferences prefs = null;

    public static void putString(Context context, String key, String value) {
        try {
            prefs = context.getSharedPreferences("cachevalue",
                    Context.MODE_PRIVATE);
            prefs.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        prefs = context.getSharedPreferences("cachevalue",
                Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs = context.getSharedPreferences("cachevalue",
                Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        prefs = context.getSharedPreferences("cachevalue",
                Context.MODE_PRIVATE);
        // A key stored as a string throws ClassCastException here.
        return prefs.getInt(key, defValue);
    }
}
