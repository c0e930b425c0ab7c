/*
 * Collects the fixed strings used to talk to the remote API: a version path, output type values,
 * request parameter keys, the string forms of true, false, empty and null, and keys for drip
 * campaigns. The only logic is buildApiEndpoint, which returns the API URL from AppConfigManager
 * when Utils.isValidUrl accepts it and otherwise falls back to the api_endpoint string resource.
 */
package com.renlenor.mybuilder.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.utils.Utils;

public class ApiRequest {

    /**
     * Path fragments such as this one and REMOTE_PATH carry their own leading slash.
     */
    public static final String API_VER = "/v9";

    public static final String OUTPUT_OBJECT = "object";
    public static final String OUTPUT_VIEW = "output_view";

    public static final String REMOTE_PATH = "/remote";

    public static final String REQUEST_ADDRESS_PRIMARY = "address1";
    public static final String REQUEST_ADDRESS_SECONDARY = "address2";
    public static final String REQUEST_ASSET_TYPE = "asset_type";
    public static final String REQUEST_CITY = "city";
    public static final String REQUEST_COUNTRY = "country";
    public static final String REQUEST_DEFAULT_LANGUAGE = "default_language";
    public static final String REQUEST_DISPLAY_BIO = "display_bio";
    public static final String REQUEST_DISPLAY_EMAIL = "display_email";
    public static final String REQUEST_DISPLAY_NAME = "display_name";
    public static final String REQUEST_DISPLAY_PHONE = "display_phone";
    public static final String REQUEST_EMAIL = "email";
    public static final String REQUEST_FIRST_NAME = "first_name";
    public static final String REQUEST_LAST_NAME = "last_name";
    public static final String REQUEST_LIMIT = "limit";
    public static final String REQUEST_MASTER_PASSWORD = "master_password";
    public static final String REQUEST_MASTER_USERNAME = "master_username";
    public static final String REQUEST_NAME = "name";
    public static final String REQUEST_OUTPUT_DETAIL = "detail";
    public static final String REQUEST_OUTPUT_TYPE = "output_type";
    public static final String REQUEST_PAGE = "page";
    public static final String REQUEST_PASSWORD = "password";
    public static final String REQUEST_PUSH_APP_ID = "app_id";
    public static final String REQUEST_PUSH_TOKEN = "token";
    public static final String REQUEST_STATE = "state";
    public static final String REQUEST_TAG = "tag";
    public static final String REQUEST_TIMEZONE = "timezone";
    public static final String REQUEST_USERNAME = "username";
    public static final String REQUEST_VALUE = "value";
    public static final String REQUEST_ZIP_CODE = "zip";
    public static final String REQUEST_SITE_ID = "site_id";
    public static final String REQUEST_DISTRIBUTOR_ID = "distributor_id";
    public static final String REQUEST_UPDATED_DISTRIBUTOR_ID = "updated_distributor_id";
    public static final String REQUEST_CONTACT_ID = "contact_id";
    public static final String REQUEST_LAUNCH_STEP_ID = "launch_step_id";
    public static final String REQUEST_RANK_ID = "rank_id";
    public static final String REQUEST_PREFERRED_LANGUAGE = "preferred_language";
    public static final String REQUEST_CONTEXT = "context";
    public static final String REQUEST_CONTEXT_DISPLAY = "display";
    public static final String REQUEST_LANGUAGE = "language";
    public static final String REQUEST_PROVIDER = "provider";
    public static final String REQUEST_ACCESS_TOKEN = "access_token";
    public static final String REQUEST_ID_TOKEN = "id_token";
    /**
     * Only the separator character, not a parameter key like the constants around it.
     */
    public static final String REQUEST_EQUAL_SIGN = "=";
    public static final String REQUEST_MARKET_ID = "market_id";

    /**
     * Flags are sent as the strings "0" and "1", not as booleans.
     */
    public static final String REQUEST_FALSE = "0";
    public static final String REQUEST_TRUE = "1";
    public static final String REQUEST_EMPTY = "";
    /**
     * The four-letter text "null", a literal string rather than a Java null.
     */
    public static final String REQUEST_NULL = "null";

    public static final String REQUEST_CONTEXT_ASSETS = "assets";
    /**
     * Bracketed suffixes in the same square-bracket style as REQUEST_DRIP_SEND_TO.
     */
    public static final String REQUEST_POSTFIX_EMAIL = "[email]";
    public static final String REQUEST_POSTFIX_SMS = "[sms_phone]";
    public static final String REQUEST_POSTFIX_ID = "[id]";

    /**
     * The drip campaign key is plain "id", while the drip itself uses "drip_id", so the two are
     * separate keys.
     */
    public static final String REQUEST_DRIP_CAMPAIGN_ID = "id";
    public static final String REQUEST_DRIP_ID = "drip_id";
    public static final String REQUEST_DRIP_DATE = "date_to_send";
    public static final String REQUEST_DRIP_COACH_ID = "coach_contact_id";
    public static final String REQUEST_DRIP_COACH_SMS = "coach_send_sms";
    public static final String REQUEST_DRIP_SMS = "send_sms";
    /**
     * This is a format pattern, not a key: String.format(REQUEST_DRIP_SEND_TO, 2) gives
     * "contacts[2]".
     */
    public static final String REQUEST_DRIP_SEND_TO = "contacts[%d]";
    public static final String REQUEST_DRIP_NEXT = "next_item_to_send";
    public static final String REQUEST_SEND_DRIP = "send_user_drip";
    public static final String REQUEST_JWT = "jwt";

    /**
     * These two have no REQUEST_ prefix but are plain key strings too.
     */
    public static final String EXTERNAL_ACCESS_TOKEN = "external_access_token";
    public static final String ANDROID_APP_VERSION_NUMBER = "mytools_android_app_version_number";

    /**
     * Reads the configured URL on every call and caches nothing, so a change in AppConfigManager
     * shows up on the next call. The context is used only for the fallback: when Utils.isValidUrl
     * rejects the configured value, the bundled api_endpoint string resource is returned instead.
     */
    public static String buildApiEndpoint(@NonNull Context context) {
        String apiUrl = AppConfigManager.getApiUrl();

        if (!Utils.isValidUrl(apiUrl)) {
            return context.getString(R.string.api_endpoint);
        }

        return apiUrl;
    }
}
