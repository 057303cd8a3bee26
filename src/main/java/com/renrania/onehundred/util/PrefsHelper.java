/*
 * Keeps one SharedPreferences file for the whole app, opened from the application object the first
 * time getInstance is called, and reads or writes single string keys.
 */
package com.renrania.onehundred.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrania.onehundred.OneHundredApplication;

/**
 * The app's shared preferences: the signed-in user and the last login account.
 */
public class PrefsHelper {
    private static PrefsHelper instance;

    private SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("onehundred", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper(OneHundredApplication.getInstance());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * A null value removes the key, so a later getString gives its default.
     */
    public void putString(String key, String value) {
        if (value == null) {
            // commit writes synchronously, so a value put here is already stored when the call
            // returns.
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, value).commit();
        }
    }
}
