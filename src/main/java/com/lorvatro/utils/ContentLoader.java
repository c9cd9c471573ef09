/*
 * Asks the server for app_details on a background task. Back on the main thread, it stores the
 * login_enabled value in AppState.isLoginEnabled and then calls the callback. With no network the
 * callback runs at once and nothing changes.
 */
package com.lorvatro.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.callback.LoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app's details from the server (whether it offers accounts) and then tells the
 * callback; offline it keeps what it has.
 */
public class ContentLoader {

    private ApiHelper helper;
    private LoadCallback callback;

    public ContentLoader(Context context, LoadCallback callback) {
        this.helper = new ApiHelper(context);
        this.callback = callback;
    }

    public void loadContent() {
        if (!helper.isNetworkAvailable()) {
            callback.onLoaded();
            return;
        }
        new AsyncTask<String, String, String>() {

            // Written in doInBackground and read in onPostExecute; it stays null when the request
            // or parsing fails, or when no object carries the key.
            private String loginEnabled;

            @Override
            protected String doInBackground(String... strings) {
                try {
                    String response = HttpUtils.postRequest(AppState.SERVER_URL, helper.buildRequest("app_details", 0,
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
                    JSONArray array = new JSONObject(response).getJSONArray("ONLINE_MP3");
                    // When several objects carry login_enabled, the last one wins.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (object.has("login_enabled")) {
                            loginEnabled = object.getString("login_enabled");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed request leaves the setting as it was.
                if (loginEnabled != null) {
                    // Only the exact text "true" turns accounts on; a value such as "1" or "TRUE"
                    // turns them off.
                    AppState.isLoginEnabled = loginEnabled.equals("true");
                }
                // Runs on success and failure alike, so the caller hears back once per loadContent
                // that reaches the server.
                callback.onLoaded();
            }
        }.execute();
    }
}
