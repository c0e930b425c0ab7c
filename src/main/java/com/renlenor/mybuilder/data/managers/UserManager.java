/*
 * All values live in the "user" SharedPreferences file, opened through App.getInstance() on each
 * call, so App.onCreate must have run first. The private helpers do every read and write except
 * the integer sync progress. Each write uses apply(), so the value is readable at once and saved
 * in the background. Texts default to null or an empty string, depending on the getter, and every
 * switch defaults to false. The contacts sync reads the username and the last sync time from here
 * and writes the progress after each page.
 */
package com.renlenor.mybuilder.data.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlenor.mybuilder.App;

/**
 * The signed-in user's details and settings, kept in SharedPreferences. Before sign-in (a fresh
 * install) the texts are unset and the switches off.
 */
public class UserManager {

    /**
     * These are the stored key names; renaming one makes its saved value read as the default.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SITE_ID = "site_id";
    private static final String KEY_DISTRIBUTOR_ID = "distributor_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_DISPLAY_EMAIL = "display_email";
    private static final String KEY_DISPLAY_PHONE = "display_phone";
    private static final String KEY_DISPLAY_BIO = "display_bio";
    private static final String KEY_AVATAR_HTTPS = "avatar_https";
    /**
     * A prefix, not a whole key: the package name is appended, so for a package p the key is
     * "avatar_p".
     */
    private static final String KEY_AVATAR = "avatar_";
    private static final String KEY_CHANGE_DISTRIBUTOR_ID = "change_distributor_id";
    private static final String KEY_USER_ANONYMOUS = "user_anonymous";
    private static final String KEY_SHOW_SAMPLES = "show_samples";
    private static final String KEY_CELLULAR_DATA_ENABLED = "cellular_data_enabled";
    private static final String KEY_SYNC_COMPLETED = "sync_completed";
    private static final String KEY_SYNC_PROGRESS = "sync_progress";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_LAST_CONTACTS_SYNC = "last_contacts_sync";
    private static final String KEY_RETURN_ADDRESS = "return_address";
    private static final String KEY_CONTACT_INFO_INITIATED = "contact_info_initiated";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private static void putString(String key, String value) {
        // Android treats putString with a null value as a removal, so setting null brings back the
        // getter's default.
        prefs().edit().putString(key, value).apply();
    }

    private static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getUserId() {
        // Null before sign-in, as are the site and distributor ids.
        return getString(KEY_USER_ID, null);
    }

    public static void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public static String getSiteId() {
        return getString(KEY_SITE_ID, null);
    }

    public static void setSiteId(String siteId) {
        putString(KEY_SITE_ID, siteId);
    }

    public static String getDistributorId() {
        return getString(KEY_DISTRIBUTOR_ID, null);
    }

    public static void setDistributorId(String distributorId) {
        putString(KEY_DISTRIBUTOR_ID, distributorId);
    }

    public static String getFirstName() {
        return getString(KEY_FIRST_NAME, null);
    }

    public static void setFirstName(String firstName) {
        putString(KEY_FIRST_NAME, firstName);
    }

    public static String getLastName() {
        return getString(KEY_LAST_NAME, null);
    }

    public static void setLastName(String lastName) {
        putString(KEY_LAST_NAME, lastName);
    }

    public static String getDisplayName() {
        // Display name, email and bio default to an empty string, while the phone and the ids
        // default to null.
        return getString(KEY_DISPLAY_NAME, "");
    }

    public static void setDisplayName(String displayName) {
        putString(KEY_DISPLAY_NAME, displayName);
    }

    public static String getDisplayEmail() {
        return getString(KEY_DISPLAY_EMAIL, "");
    }

    public static void setDisplayEmail(String displayEmail) {
        putString(KEY_DISPLAY_EMAIL, displayEmail);
    }

    public static String getDisplayPhone() {
        return getString(KEY_DISPLAY_PHONE, null);
    }

    public static void setDisplayPhone(String displayPhone) {
        putString(KEY_DISPLAY_PHONE, displayPhone);
    }

    public static String getDisplayBio() {
        return getString(KEY_DISPLAY_BIO, "");
    }

    public static void setDisplayBio(String displayBio) {
        putString(KEY_DISPLAY_BIO, displayBio);
    }

    public static String getAvatarHttps() {
        // The HTTPS avatar address, null when unset; it is stored apart from the per-package
        // picked avatar under KEY_AVATAR.
        return getString(KEY_AVATAR_HTTPS, null);
    }

    public static void setAvatarHttps(String avatarHttps) {
        putString(KEY_AVATAR_HTTPS, avatarHttps);
    }

    /**
     * The URI of the avatar picked on this device, kept per app package; null when none was.
     */
    public static String getAvatar(String packageName) {
        // Reads under the given package's key, while setAvatar always writes under this app's own
        // package name, so only that name finds what setAvatar stored.
        return getString(KEY_AVATAR + packageName, null);
    }

    public static void setAvatar(String avatar) {
        putString(KEY_AVATAR + App.getInstance().getPackageName(), avatar);
    }

    public static boolean isChangeDistributorId() {
        return getBoolean(KEY_CHANGE_DISTRIBUTOR_ID);
    }

    public static void setChangeDistributorId(boolean changeDistributorId) {
        putBoolean(KEY_CHANGE_DISTRIBUTOR_ID, changeDistributorId);
    }

    public static boolean isUserAnonymous() {
        return getBoolean(KEY_USER_ANONYMOUS);
    }

    public static void setUserAnonymous(boolean userAnonymous) {
        putBoolean(KEY_USER_ANONYMOUS, userAnonymous);
    }

    public static boolean isShowSamples() {
        return getBoolean(KEY_SHOW_SAMPLES);
    }

    public static void setShowSamples(boolean showSamples) {
        putBoolean(KEY_SHOW_SAMPLES, showSamples);
    }

    /**
     * Off by default: on mobile data the user is asked before any transfer.
     */
    public static boolean isCellularDataEnabled() {
        return getBoolean(KEY_CELLULAR_DATA_ENABLED);
    }

    public static void setCellularDataEnabled(boolean enabled) {
        putBoolean(KEY_CELLULAR_DATA_ENABLED, enabled);
    }

    public static boolean isSyncCompleted() {
        return getBoolean(KEY_SYNC_COMPLETED);
    }

    public static void setSyncCompleted(boolean completed) {
        putBoolean(KEY_SYNC_COMPLETED, completed);
    }

    public static int getSyncProgress() {
        // Held as an int via putInt, 0 when unset. The sync stores values from 0 to 100: 100 *
        // done / total while the total exceeds what is done, else 100. For example, 40 done of 250
        // gives 16.
        return prefs().getInt(KEY_SYNC_PROGRESS, 0);
    }

    public static void setSyncProgress(int progress) {
        prefs().edit().putInt(KEY_SYNC_PROGRESS, progress).apply();
    }

    /**
     * The name the API knows the user by (the path of the user's contacts).
     */
    public static String getUsername() {
        // Null until set; the contacts sync passes it to the API as it is.
        return getString(KEY_USERNAME, null);
    }

    public static void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    /**
     * When the last contacts sync started, "yyyy-MM-dd HH:mm:ss" in UTC; null before the first.
     */
    public static String getLastContactsSync() {
        return getString(KEY_LAST_CONTACTS_SYNC, null);
    }

    public static void setLastContactsSync(String date) {
        // The sync stores the time it started, not when it ended, so the next incremental sync
        // asks for changes from that start time onward.
        putString(KEY_LAST_CONTACTS_SYNC, date);
    }

    /**
     * The return address that samples are sent from, as the JSON of a ReturnAddressFragment.Address;
     * null when none was saved.
     */
    public static String getReturnAddress() {
        return getString(KEY_RETURN_ADDRESS, null);
    }

    public static void setReturnAddress(String addressJson) {
        // Stored as given; nothing here checks that it is valid JSON.
        putString(KEY_RETURN_ADDRESS, addressJson);
    }

    /**
     * Whether the user has opened the contact information screen.
     */
    public static boolean isContactInfoInitiated() {
        return getBoolean(KEY_CONTACT_INFO_INITIATED);
    }

    public static void setContactInfoInitiated(boolean initiated) {
        putBoolean(KEY_CONTACT_INFO_INITIATED, initiated);
    }
}
