/*
 * Keeps one process-wide list of login listeners: screens add themselves when created and remove
 * themselves when destroyed, and whoever finishes a sign-in calls notifyLogin.
 */
package com.renrania.onehundred;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that listen when a user has signed in.
 */
public class LoginNotifier {
    public interface LoginListener {
        void onLogin(boolean success);
    }

    private static LoginNotifier instance;

    private final List<LoginListener> listeners = new ArrayList<LoginListener>();

    public static synchronized LoginNotifier getInstance() {
        if (instance == null) {
            instance = new LoginNotifier();
        }
        return instance;
    }

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public void notifyLogin(boolean success) {
        // Iterates over a copy so a listener may add or remove listeners from inside onLogin
        // without breaking the loop.
        for (LoginListener listener : new ArrayList<LoginListener>(listeners)) {
            listener.onLogin(success);
        }
    }
}
