/*
 * Persists the worker's session in one private preferences file, behind a single shared instance
 * bound to the application context. Each setter writes its key with apply(), so getters see the
 * new value at once while the disk write runs in the background; only logoutUser uses commit() and
 * waits for the write. String getters return an empty string for any key never written or since
 * cleared, so callers test for empty rather than null. Region, constituency, electoral and branch
 * data are stored as JSON text and handed back raw for the caller to parse.
 */
package com.app.gotv.sessionManagement;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Class : AppSession
 * Keeps the logged-in worker's session (login flag, tokens, name, image and
 * area) in SharedPreferences, so it survives a restart of the app.
 */
public class AppSession {

    private static final String PREF_NAME = "gotv_session";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_MY_NAME = "my_name";
    private static final String KEY_USER_IMAGE = "user_image";
    private static final String KEY_REGION_DATA = "region_data";
    private static final String KEY_CONSTITUENCY_DATA = "constituency_data";
    private static final String KEY_ELECTORAL_DATA = "electoral_data";
    private static final String KEY_BRANCH_DATA = "branch_data";

    /**
     * Shared instance; getInstance replaces it when called with a different application context,
     * so it holds the latest caller's application context and never an activity.
     */
    private static AppSession appSession = null;
    private final Context appContext;
    private final SharedPreferences preferences;

    private AppSession(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /* one instance for the application */
    public static synchronized AppSession getInstance(Context context) {
        // Taking the application context keeps a caller's activity from being held by the static
        // instance.
        Context appContext = context.getApplicationContext();
        if (appSession == null || appSession.appContext != appContext) {
            appSession = new AppSession(appContext);
        }
        return appSession;
    }

    public void setUserLogin(boolean isLogin) {
        preferences.edit().putBoolean(KEY_USER_LOGIN, isLogin).apply();
    }

    public boolean getUserLogin() {
        return preferences.getBoolean(KEY_USER_LOGIN, false);
    }

    /* access and refresh token given by the login API */
    public void setToken(String accessToken, String refreshToken) {
        // Both tokens go in one edit, so they are written together.
        preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public String getAccessToken() {
        // An empty token is how VolleyUtils knows to send no Authorization header.
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    /* token of this device for push notifications */
    public void setDeviceToken(String deviceToken) {
        preferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public void setMyName(String name) {
        preferences.edit().putString(KEY_MY_NAME, name).apply();
    }

    public String getMyName() {
        return preferences.getString(KEY_MY_NAME, "");
    }

    public void setUserImage(String image) {
        preferences.edit().putString(KEY_USER_IMAGE, image).apply();
    }

    public String getUserImage() {
        return preferences.getString(KEY_USER_IMAGE, "");
    }

    /* region, constituency, electoral area and branch are kept as JSON text ({"_id","name",...}) */
    public void saveRegionData(JSONObject region) {
        saveJson(KEY_REGION_DATA, region);
    }

    public String getRegionData() {
        return preferences.getString(KEY_REGION_DATA, "");
    }

    public void saveConstituencyData(JSONObject constituency) {
        saveJson(KEY_CONSTITUENCY_DATA, constituency);
    }

    public String getConstituencyData() {
        return preferences.getString(KEY_CONSTITUENCY_DATA, "");
    }

    public void saveElectorailData(JSONObject electoral) {
        saveJson(KEY_ELECTORAL_DATA, electoral);
    }

    public String getElectorailData() {
        return preferences.getString(KEY_ELECTORAL_DATA, "");
    }

    public void saveBranchData(JSONObject branch) {
        saveJson(KEY_BRANCH_DATA, branch);
    }

    public String getBranchData() {
        return preferences.getString(KEY_BRANCH_DATA, "");
    }

    private void saveJson(String key, JSONObject object) {
        // A null object stores an empty string, which reads back the same as data never saved.
        preferences.edit().putString(key, object == null ? "" : object.toString()).apply();
    }

    /**
     * Clears the whole session.
     *
     * @return true once the cleared session is written
     */
    public boolean logoutUser() {
        // clear() removes every key, including the login flag and the device token; commit()
        // returns false when the write to disk fails.
        return preferences.edit().clear().commit();
    }
}
