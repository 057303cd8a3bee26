/*
 * Stores itself in a static field in onCreate so code without a Context can reach the application;
 * getInstance returns null before onCreate runs.
 */
package com.renrania.onehundred;

import android.app.Application;

/**
 * Keeps the application context for the helpers whose callers pass none (PrefsHelper, ResUtils).
 */
public class OneHundredApplication extends Application {
    private static OneHundredApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static OneHundredApplication getInstance() {
        return instance;
    }
}
