/*
 * Wraps the private "session" preferences file. It holds login details saved together with the
 * remember flag, and a separate logged_in flag that this class only writes.
 */
package com.lorvatro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.UserInfo;

/**
 * Keeps the login details the user asked to remember, and whether someone is signed in.
 */
public class SessionStore {

    private SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void saveLoginDetails(UserInfo user, boolean remember, String password) {
        // All three keys go in one edit, so they change together; apply writes them to disk in the
        // background.
        preferences.edit()
                .putString("email", user.getEmail())
                .putString("password", password)
                .putBoolean("remember", remember)
                .apply();
    }

    public void setRemember(boolean remember) {
        preferences.edit().putBoolean("remember", remember).apply();
    }

    public boolean isRemember() {
        // Defaults to false when nothing was saved, as getEmail and getPassword default to an
        // empty string.
        return preferences.getBoolean("remember", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }
}
