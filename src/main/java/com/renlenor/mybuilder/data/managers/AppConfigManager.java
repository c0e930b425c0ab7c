/*
 * Each accessor opens the "app_config" SharedPreferences file through App.getInstance(), so
 * nothing is cached here and App.onCreate must have run first. Every setter writes with apply():
 * the new value is readable at once and reaches disk in the background. Static and instance
 * accessors share the same file; the instance ones are reached through getInstance(). Absent keys
 * fall back to each getter's own default, so renaming a key constant makes the value stored under
 * the old name unreachable.
 */
package com.renlenor.mybuilder.data.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renlenor.mybuilder.App;

/**
 * The app's configuration, kept in SharedPreferences. Unset values read as on a fresh install.
 */
public class AppConfigManager {

    /**
     * No master account is configured in this build; the values only name themselves.
     */
    public static final String _MASTER_USERNAME = "master-username";
    public static final String _MASTER_PASSWORD = "master-password";

    private static final String KEY_API_URL = "api_url";
    private static final String KEY_INSTAGRAM_URL = "instagram_url";
    private static final String KEY_NFUSZ_DATA = "nfusz_data";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_FIRST_TIME_OAUTH_DIALOG = "first_time_oauth_dialog";
    private static final String KEY_MEDIA_LANGUAGE_ID = "media_language_id";
    private static final String KEY_MEDIA_LANGUAGE_NAME = "media_language_name";
    private static final String KEY_MARKET_ID = "market_id";
    private static final String KEY_MARKET_NAME = "market_name";
    private static final String KEY_MARKET_URL = "market_url";
    private static final String KEY_RESET_DATA = "reset_data";
    private static final String KEY_REFRESH_NEWS_FEED = "refresh_news_feed";
    private static final String KEY_REFRESH_MEDIA = "refresh_media";
    private static final String KEY_CELLULAR_DIALOG_VIEWED = "cellular_dialog_viewed";
    private static final String KEY_FORCED_CELLULAR = "forced_cellular";

    /**
     * Created eagerly; it has no fields, so one shared object serves all the instance methods.
     */
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * The API base URL that replaces R.string.api_endpoint; null until one is set.
     */
    public static String getApiUrl() {
        return prefs().getString(KEY_API_URL, null);
    }

    public static void setApiUrl(String apiUrl) {
        prefs().edit().putString(KEY_API_URL, apiUrl).apply();
    }

    public static String INSTAGRAM_URL() {
        return prefs().getString(KEY_INSTAGRAM_URL, null);
    }

    public static void setInstagramUrl(String instagramUrl) {
        prefs().edit().putString(KEY_INSTAGRAM_URL, instagramUrl).apply();
    }

    public static boolean isFirstTimeOAuthDialog() {
        // Defaults to true, so the dialog counts as not yet shown until
        // setFirstTimeOAuthDialog(false) is stored.
        return prefs().getBoolean(KEY_FIRST_TIME_OAUTH_DIALOG, true);
    }

    public static void setFirstTimeOAuthDialog(boolean firstTime) {
        prefs().edit().putBoolean(KEY_FIRST_TIME_OAUTH_DIALOG, firstTime).apply();
    }

    public static String MEDIA_LANGUAGE_ID() {
        return prefs().getString(KEY_MEDIA_LANGUAGE_ID, "en");
    }

    public static String MEDIA_LANGUAGE_NAME() {
        return prefs().getString(KEY_MEDIA_LANGUAGE_NAME, "English");
    }

    public static void setMediaLanguage(String id, String name) {
        // Written in one edit, so the id and name are stored together and never read out of step.
        prefs().edit().putString(KEY_MEDIA_LANGUAGE_ID, id).putString(KEY_MEDIA_LANGUAGE_NAME, name).apply();
    }

    public static String MARKET_ID() {
        // Empty rather than null until setMarket runs.
        return prefs().getString(KEY_MARKET_ID, "");
    }

    public static String MARKET_NAME() {
        return prefs().getString(KEY_MARKET_NAME, "");
    }

    public static String MARKET_URL() {
        return prefs().getString(KEY_MARKET_URL, "");
    }

    /**
     * The app's market: its id, name and flag address.
     */
    public static void setMarket(String id, String name, String url) {
        prefs().edit().putString(KEY_MARKET_ID, id).putString(KEY_MARKET_NAME, name).putString(KEY_MARKET_URL, url).apply();
    }

    /**
     * Marks the locally loaded data as stale, so that it is loaded again.
     */
    public static void RESET_DATA(boolean reset) {
        prefs().edit().putBoolean(KEY_RESET_DATA, reset).apply();
    }

    public NfuszData getNfuszData() {
        // Gson returns null for a null string, so this is null until setNfuszData runs. JSON
        // fields that are missing keep NfuszData's defaults, because its all-default constructor
        // gives Gson a no-argument one.
        return new Gson().fromJson(prefs().getString(KEY_NFUSZ_DATA, null), NfuszData.class);
    }

    public static void setNfuszData(NfuszData nfuszData) {
        // Gson writes a null argument as "null", which getNfuszData reads back as null.
        prefs().edit().putString(KEY_NFUSZ_DATA, new Gson().toJson(nfuszData)).apply();
    }

    public String getAccessToken() {
        // Returns an empty string, not null, when no token is stored.
        return prefs().getString(KEY_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        prefs().edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public boolean isRefreshNewsFeed() {
        // Both refresh flags stay true once set, until their setter is called with false.
        return prefs().getBoolean(KEY_REFRESH_NEWS_FEED, false);
    }

    public void setRefreshNewsFeed(boolean refresh) {
        prefs().edit().putBoolean(KEY_REFRESH_NEWS_FEED, refresh).apply();
    }

    public boolean isRefreshMedia() {
        return prefs().getBoolean(KEY_REFRESH_MEDIA, false);
    }

    public void setRefreshMedia(boolean refresh) {
        prefs().edit().putBoolean(KEY_REFRESH_MEDIA, refresh).apply();
    }

    /**
     * True until the cellular data confirmation has been shown once.
     */
    public boolean showCellularDialog() {
        // Negated: the stored flag records that the dialog was viewed, so a fresh install (flag
        // absent, read as false) returns true.
        return !prefs().getBoolean(KEY_CELLULAR_DIALOG_VIEWED, false);
    }

    public void setCellularDialogViewed(boolean viewed) {
        prefs().edit().putBoolean(KEY_CELLULAR_DIALOG_VIEWED, viewed).apply();
    }

    /**
     * Records that the user chose to use cellular data although it is turned off in the settings.
     */
    public void forceCellularData() {
        // Only ever writes true; nothing in this class sets the flag back to false.
        prefs().edit().putBoolean(KEY_FORCED_CELLULAR, true).apply();
    }

    public boolean userHasForcedCellular() {
        return prefs().getBoolean(KEY_FORCED_CELLULAR, false);
    }
}
