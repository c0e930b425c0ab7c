/*
 * Picks launcher and notification icon resources from the current user's site ID and holds
 * app-wide constants: host patterns, pin strings, site IDs, flavor names and a prefix and suffix.
 * getLauncherIcon asks UserManager for the site ID on every call and keeps no result, so the icon
 * follows whatever site ID is current. showConfigKeyToast steps through six stored credentials one
 * call at a time, shows each one through masked, and returns the next counter for the caller to
 * keep. The OAuth getters and isIapApp read values through the App singleton, so App must exist
 * before they are called. The class keeps no mutable state; every member is static.
 */
package com.renlenor.mybuilder.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.UserManager;

import org.jetbrains.annotations.NotNull;

/**
 * Static holder with no instance state; every method reads its input from UserManager, App or its
 * arguments on each call.
 */
public class FlavorUtils {

    /**
     * Host patterns that begin with a "*." label; this class only declares them and does not pair
     * them with any of the pin strings below.
     */
    public static final String API_URL_PINNED_SOUND = "*.api-alpha.example";
    public static final String API_URL_PINNED_MYEOBUILDER = "*.api-beta.example";
    public static final String API_URL_PINNED_SECURE = "*.api-gamma.example";


    /**
     * Each value is the text "sha256/" followed by base64; a replacement has to keep that same
     * form, because the class stores the text as it is and never parses or checks it.
     */
    public static final String CERT_PINNED_COMPL_1 = "sha256/v3juZqdC0e4NpQmxBXG4F9DClzihP+R4YCY4LFT+vT4=";
    public static final String CERT_PINNED_COMPL_2 = "sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=";
    public static final String CERT_PINNED_COMPL_3 = "sha256/Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=";

    public static final String CERT_PINNED_1 = "sha256/5+NsxV5/I5dCRaKYY4S2G+xOOLFJacqGNn1tGagHROc=";
    public static final String CERT_PINNED_2 = "sha256/1FcHneIyv+Z5BzuuHNrw7eltEkxJ4pTAlRX3cIDVyg8=";
    public static final String CERT_PINNED_3 = "sha256/hUwo97eUdKMBkF0dBNL53i3t/f5NRg7fxTlD73F9muo=";
    public static final String CERT_PINNED_4 = "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=";
    public static final String CERT_PINNED_5 = "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=";
    public static final String CERT_PINNED_6 = "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=";
    public static final String CERT_PINNED_7 = "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=";
    public static final String CERT_PINNED_8 = "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=";

    public static final String CERT_PINNED_1_SOUND = "sha256/h6801m+z8v3zbgkRHpq6L29Esgfzhj89C1SyUCOQmqU=";
    public static final String CERT_PINNED_2_SOUND = "sha256/aFAUCwvPhDQdr7+lVSv8KnqYg/p286oBRq2jmqhVS7o=";
    public static final String CERT_PINNED_3_SOUND = "sha256/PbNCVpVasMJxps3IqFfLTRKkVnRCLrTlZVc5kspqlkw=";

    public static final String CERT_PINNED_1_MYEOBUILDER = "sha256/j7FE2gXWleiUGCthSD7ciWBF0uSqoJA8IDCTv9x2qSk=";
    public static final String CERT_PINNED_2_MYEOBUILDER = "sha256/Slt48iBVTjuRQJTjbzopminRrHSGtndY0/sj0lFf9Qk=";
    /**
     * Holds the same text as CERT_PINNED_1_SOUND, but as a separate constant, so editing one
     * leaves the other unchanged.
     */
    public static final String CERT_PINNED_3_MYEOBUILDER = "sha256/h6801m+z8v3zbgkRHpq6L29Esgfzhj89C1SyUCOQmqU=";
    public static final String CERT_PINNED_4_MYEOBUILDER = "sha256/xwMYHLyMjYXf0nsHW4+0meXO+4A/4KPtn6uURhPs9g4=";

    /**
     * Site IDs are strings, and getLauncherIcon compares them with String equality, not as
     * numbers, so "024" would not match SITE_ID_NUSKIN. Every value is distinct, which the switch
     * needs because duplicate case labels do not compile; a new ID must not reuse an existing
     * value. The declaration order does not follow numeric order.
     */
    public static final String SITE_ID_MYBUILDER = "0";
    public static final String SITE_ID_WELLBEYOND = "1";
    public static final String SITE_ID_ISATOOLSTOGO = "2";
    public static final String SITE_ID_IOWNMYLIFE = "5";
    public static final String SITE_ID_NSPTOOLS = "14";
    public static final String SITE_ID_IEOCERTIFIED = "16";
    public static final String SITE_ID_BRIGHTOOLS = "17";
    public static final String SITE_ID_MYTOOLS = "41";
    public static final String SITE_ID_NUSKIN = "24";
    public static final String SITE_ID_TAVALA = "70";
    public static final String SITE_ID_MANNATECH = "51";
    public static final String SITE_ID_AVISAE = "52";
    public static final String SITE_ID_IRIS = "53";
    public static final String SITE_ID_AMARE = "72";
    public static final String SITE_ID_INTERDUCE = "54";
    public static final String SITE_ID_PURIUM = "55";
    public static final String SITE_ID_JUUVA = "47";
    public static final String SITE_ID_ZIJA = "56";
    public static final String SITE_ID_TRAVERUS = "63";
    public static final String SITE_ID_VASAYO = "61";
    public static final String SITE_ID_ZENNOA = "60";
    public static final String SITE_ID_VIRIDIAN = "59";
    public static final String SITE_ID_SEACRET = "58";
    public static final String SITE_ID_SENEBIZ = "65";
    public static final String SITE_ID_REVITALU = "68";
    public static final String SITE_ID_NERIUM = "67";
    public static final String SITE_ID_QCONNECTPRO = "75";
    public static final String SITE_ID_HALELIFE = "73";
    public static final String SITE_ID_APIMYI9LIFEGLOBAL = "74";
    public static final String SITE_ID_SHAREVALENTUS = "77";
    public static final String SITE_ID_BANYAN = "78";
    public static final String SITE_ID_MYDAILYCHOICE = "79";
    public static final String SITE_ID_EMPIRE = "81";
    public static final String SITE_ID_MYASILI = "82";
    public static final String SITE_ID_PUREBIZ = "83";
    public static final String SITE_ID_MODERE = "84";
    public static final String SITE_ID_LIFECONNECT = "85";
    public static final String SITE_ID_CRUSHGLOBAL = "86";
    public static final String SITE_ID_YOUNGLIVING = "88";
    public static final String SITE_ID_YOUNGEVITY = "87";
    public static final String SITE_ID_TEAMNEOLIFE = "80";
    public static final String SITE_ID_MYEOBUILDER = "29";
    public static final String SITE_ID_ENGAGE = "89";
    public static final String SITE_ID_NEWYOU = "90";
    public static final String SITE_ID_XYNGULAR = "93";
    public static final String SITE_ID_CRYPTOIQ = "91";
    public static final String SITE_ID_MONAT = "92";
    public static final String SITE_ID_HEALTHFIX = "94";
    public static final String SITE_ID_LIFEVANTAGE = "95";
    public static final String SITE_ID_BODEPRO = "62";
    public static final String SITE_ID_BMORMOBILE = "96";
    public static final String SITE_ID_WANAE = "98";
    public static final String SITE_ID_JAVITA = "103";
    public static final String SITE_ID_TAGGCRM = "100";
    public static final String SITE_ID_ULTIRUS = "101";
    public static final String SITE_ID_NAVAN = "102";
    public static final String SITE_ID_HELLOBRIGHTOOLS = "104";
    public static final String SITE_ID_STREAM = "105";
    public static final String SITE_ID_GPS = "106";
    public static final String SITE_ID_ONDOC = "99";
    public static final String SITE_ID_PRIME = "107";
    public static final String SITE_ID_VIIVA = "109";
    public static final String SITE_ID_MORINDA = "110";
    public static final String SITE_ID_UPSHOOT = "111";
    public static final String SITE_ID_VNI = "112";
    public static final String SITE_ID_SISEL = "116";


    /**
     * Flavor names are lowercase and are not always spelled like the matching site-ID constant;
     * for example, FLAVOR_QSCIENCES holds "qconnectpro".
     */
    public static final String FLAVOR_ULTIRUS = "ultirus";
    public static final String FLAVOR_QSCIENCES = "qconnectpro";
    public static final String FLAVOR_NERIUM = "nerium";
    public static final String FLAVOR_XYNGULAR = "xyngularshare";
    public static final String FLAVOR_LIFE_VANTAGE = "lifevantage";
    public static final String FLAVOR_WELLBEYOND = "wellbeyond";

    /**
     * Plain text constants; this class never applies either of them itself.
     */
    public static final String DISTR_PREFIX = "SCU";
    public static final String EMAIL_POSTFIX = "@mailinator.com";


    /**
     * Returns a drawable ID. When smallIcon is true it is the pw_notification_* variant, and when
     * false it is the ic_launcher_* variant of the same brand, for the current site ID.
     */
    public static int getLauncherIcon(boolean smallIcon) {
        // A switch on a null String throws NullPointerException, so a null site ID is swapped for
        // "", which matches no case and takes the default. getSiteId is called twice, so the
        // tested value and the switched value come from separate reads. For example, a site ID of
        // "24" with smallIcon true returns R.drawable.pw_notification_nuskin.
        switch (UserManager.getSiteId() != null ? UserManager.getSiteId() : "") {
            // Each case returns straight away, so there is no fall-through. A new site needs its
            // own case here plus both drawables; otherwise it silently gets the default pair.
            case FlavorUtils.SITE_ID_BODEPRO:
                return smallIcon ? R.drawable.pw_notification_bodepro : R.drawable.ic_launcher_bodepro;
            case FlavorUtils.SITE_ID_WELLBEYOND:
                return smallIcon ? R.drawable.pw_notification_wellbeyond : R.drawable.ic_launcher_wellbeyond;
            case FlavorUtils.SITE_ID_ISATOOLSTOGO:
                return smallIcon ? R.drawable.pw_notification_isatoolstogo : R.drawable.ic_launcher_isatoolstogo;
            case FlavorUtils.SITE_ID_IOWNMYLIFE:
                return smallIcon ? R.drawable.pw_notification_iownmylife : R.drawable.ic_launcher_iownmylife;
            case FlavorUtils.SITE_ID_MYEOBUILDER:
                return smallIcon ? R.drawable.pw_notification_myeobuilder : R.drawable.ic_launcher_myeobuilder;
            case FlavorUtils.SITE_ID_IEOCERTIFIED:
                return smallIcon ? R.drawable.pw_notification_ieocertified : R.drawable.ic_launcher_ieocertified;
            case FlavorUtils.SITE_ID_BRIGHTOOLS:
                return smallIcon ? R.drawable.pw_notification_brightools : R.drawable.ic_launcher_brightools;
            case FlavorUtils.SITE_ID_MYTOOLS:
                return smallIcon ? R.drawable.pw_notification_mytools : R.drawable.ic_launcher_mytools;
            case FlavorUtils.SITE_ID_NUSKIN:
                return smallIcon ? R.drawable.pw_notification_nuskin : R.drawable.ic_launcher_nuskin;
            case FlavorUtils.SITE_ID_NSPTOOLS:
                return smallIcon ? R.drawable.pw_notification_nsptools : R.drawable.ic_launcher_nsptools;
            case FlavorUtils.SITE_ID_AMARE:
                return smallIcon ? R.drawable.pw_notification_amare : R.drawable.ic_launcher_amare;
            case FlavorUtils.SITE_ID_TAVALA:
                return smallIcon ? R.drawable.pw_notification_tavala : R.drawable.ic_launcher_tavala;
            case FlavorUtils.SITE_ID_MANNATECH:
                return smallIcon ? R.drawable.pw_notification_mannatech : R.drawable.ic_launcher_mannatech;
            case FlavorUtils.SITE_ID_AVISAE:
                return smallIcon ? R.drawable.pw_notification_avisae : R.drawable.ic_launcher_avisae;
            case FlavorUtils.SITE_ID_IRIS:
                return smallIcon ? R.drawable.pw_notification_iris : R.drawable.ic_launcher_iris;
            case FlavorUtils.SITE_ID_INTERDUCE:
                return smallIcon ? R.drawable.pw_notification_interduce : R.drawable.ic_launcher_interduce;
            case FlavorUtils.SITE_ID_PURIUM:
                return smallIcon ? R.drawable.pw_notification_purium : R.drawable.ic_launcher_purium;
            case FlavorUtils.SITE_ID_JUUVA:
                return smallIcon ? R.drawable.pw_notification_juuva : R.drawable.ic_launcher_juuva;
            case FlavorUtils.SITE_ID_ZIJA:
                return smallIcon ? R.drawable.pw_notification_zija : R.drawable.ic_launcher_zija;
            case FlavorUtils.SITE_ID_TRAVERUS:
                return smallIcon ? R.drawable.pw_notification_traverus : R.drawable.ic_launcher_traverus;
            case FlavorUtils.SITE_ID_VASAYO:
                return smallIcon ? R.drawable.pw_notification_vasayo : R.drawable.ic_launcher_vasayo;
            case FlavorUtils.SITE_ID_ZENNOA:
                return smallIcon ? R.drawable.pw_notification_zennoa : R.drawable.ic_launcher_zennoa;
            case FlavorUtils.SITE_ID_VIRIDIAN:
                return smallIcon ? R.drawable.pw_notification_viridian : R.drawable.ic_launcher_viridian;
            case FlavorUtils.SITE_ID_SEACRET:
                return smallIcon ? R.drawable.pw_notification_seacret : R.drawable.ic_launcher_seacret;
            case FlavorUtils.SITE_ID_SENEBIZ:
                return smallIcon ? R.drawable.pw_notification_senebiz : R.drawable.ic_launcher_senebiz;
            case FlavorUtils.SITE_ID_NERIUM:
                return smallIcon ? R.drawable.pw_notification_nerium : R.drawable.ic_launcher_nerium;
            case FlavorUtils.SITE_ID_REVITALU:
                return smallIcon ? R.drawable.pw_notification_revitalu : R.drawable.ic_launcher_revitalu;
            case FlavorUtils.SITE_ID_QCONNECTPRO:
                return smallIcon ? R.drawable.pw_notification_qconnectpro : R.drawable.ic_launcher_qconnectpro;
            case FlavorUtils.SITE_ID_HALELIFE:
                return smallIcon ? R.drawable.pw_notification_halelife : R.drawable.ic_launcher_halelife;
            case FlavorUtils.SITE_ID_APIMYI9LIFEGLOBAL:
                return smallIcon ? R.drawable.pw_notification_apimyi9lifeglobal : R.drawable.ic_launcher_apimyi9lifeglobal;
            case FlavorUtils.SITE_ID_SHAREVALENTUS:
                return smallIcon ? R.drawable.pw_notification_sharevalentus : R.drawable.ic_launcher_sharevalentus;
            case FlavorUtils.SITE_ID_BANYAN:
                return smallIcon ? R.drawable.pw_notification_banyan : R.drawable.ic_launcher_banyan;
            case FlavorUtils.SITE_ID_MYDAILYCHOICE:
                return smallIcon ? R.drawable.pw_notification_mydailychoice : R.drawable.ic_launcher_mydailychoice;
            // This case differs from the others: the drawable names use "empirebuilders", not the
            // constant's "empire" suffix.
            case FlavorUtils.SITE_ID_EMPIRE:
                return smallIcon ? R.drawable.pw_notification_empirebuilders : R.drawable.ic_launcher_empirebuilders;
            case FlavorUtils.SITE_ID_MYASILI:
                return smallIcon ? R.drawable.pw_notification_myasili : R.drawable.ic_launcher_myasili;
            case FlavorUtils.SITE_ID_PUREBIZ:
                return smallIcon ? R.drawable.pw_notification_purebiz : R.drawable.ic_launcher_purebiz;
            case FlavorUtils.SITE_ID_MODERE:
                return smallIcon ? R.drawable.pw_notification_modere : R.drawable.ic_launcher_modere;
            case FlavorUtils.SITE_ID_LIFECONNECT:
                return smallIcon ? R.drawable.pw_notification_lifeconnect : R.drawable.ic_launcher_lifeconnect;
            case FlavorUtils.SITE_ID_CRUSHGLOBAL:
                return smallIcon ? R.drawable.pw_notification_crushglobal : R.drawable.ic_launcher_crushglobal;
            case FlavorUtils.SITE_ID_YOUNGLIVING:
                return smallIcon ? R.drawable.pw_notification_youngliving : R.drawable.ic_launcher_youngliving;
            case FlavorUtils.SITE_ID_YOUNGEVITY:
                return smallIcon ? R.drawable.pw_notification_youngevity : R.drawable.ic_launcher_youngevity;
            case FlavorUtils.SITE_ID_TEAMNEOLIFE:
                return smallIcon ? R.drawable.pw_notification_teamneolife : R.drawable.ic_launcher_teamneolife;
            case FlavorUtils.SITE_ID_ENGAGE:
                return smallIcon ? R.drawable.pw_notification_engage : R.drawable.ic_launcher_engage;
            case FlavorUtils.SITE_ID_NEWYOU:
                return smallIcon ? R.drawable.pw_notification_newyou : R.drawable.ic_launcher_newyou;
            case FlavorUtils.SITE_ID_CRYPTOIQ:
                return smallIcon ? R.drawable.pw_notification_cryptoiq : R.drawable.ic_launcher_cryptoiq;
            case FlavorUtils.SITE_ID_MONAT:
                return smallIcon ? R.drawable.pw_notification_monat : R.drawable.ic_launcher_monat;
            // The drawables use "xyngularshare", the same text as FLAVOR_XYNGULAR, rather than the
            // constant's "xyngular" suffix.
            case FlavorUtils.SITE_ID_XYNGULAR:
                return smallIcon ? R.drawable.pw_notification_xyngularshare : R.drawable.ic_launcher_xyngularshare;
            case FlavorUtils.SITE_ID_HEALTHFIX:
                return smallIcon ? R.drawable.pw_notification_healthfix : R.drawable.ic_launcher_healthfix;
            case FlavorUtils.SITE_ID_LIFEVANTAGE:
                return smallIcon ? R.drawable.pw_notification_lifevantage : R.drawable.ic_launcher_lifevantage;
            case FlavorUtils.SITE_ID_BMORMOBILE:
                return smallIcon ? R.drawable.pw_notification_bmormobile : R.drawable.ic_launcher_bmormobile;
            case FlavorUtils.SITE_ID_WANAE:
                return smallIcon ? R.drawable.pw_notification_wanae : R.drawable.ic_launcher_wanae;
            case FlavorUtils.SITE_ID_JAVITA:
                return smallIcon ? R.drawable.pw_notification_javita : R.drawable.ic_launcher_javita;
            case FlavorUtils.SITE_ID_TAGGCRM:
                return smallIcon ? R.drawable.pw_notification_taggcrm : R.drawable.ic_launcher_taggcrm;
            case FlavorUtils.SITE_ID_ULTIRUS:
                return smallIcon ? R.drawable.pw_notification_ultirus : R.drawable.ic_launcher_ultirus;
            case FlavorUtils.SITE_ID_HELLOBRIGHTOOLS:
                return smallIcon ? R.drawable.pw_notification_hellobrightools : R.drawable.ic_launcher_hellobrightools;
            case FlavorUtils.SITE_ID_STREAM:
                return smallIcon ? R.drawable.pw_notification_stream : R.drawable.ic_launcher_stream;
            case FlavorUtils.SITE_ID_GPS:
                return smallIcon ? R.drawable.pw_notification_gps : R.drawable.ic_launcher_gps;
            case FlavorUtils.SITE_ID_ONDOC:
                return smallIcon ? R.drawable.pw_notification_ondoc : R.drawable.ic_launcher_ondoc;
            case FlavorUtils.SITE_ID_PRIME:
                return smallIcon ? R.drawable.pw_notification_prime : R.drawable.ic_launcher_prime;
            case FlavorUtils.SITE_ID_VIIVA:
                return smallIcon ? R.drawable.pw_notification_viiva : R.drawable.ic_launcher_viiva;
            case FlavorUtils.SITE_ID_MORINDA:
                return smallIcon ? R.drawable.pw_notification_morinda : R.drawable.ic_launcher_morinda;
            case FlavorUtils.SITE_ID_UPSHOOT:
                return smallIcon ? R.drawable.pw_notification_upshoot : R.drawable.ic_launcher_upshoot;
            case FlavorUtils.SITE_ID_VNI:
                return smallIcon ? R.drawable.pw_notification_vni : R.drawable.ic_launcher_vni;
            case FlavorUtils.SITE_ID_SISEL:
                return smallIcon ? R.drawable.pw_notification_sisel : R.drawable.ic_launcher_sisel;
            // This branch covers null, "", any ID not listed above, and also SITE_ID_MYBUILDER
            // ("0"), which has no case of its own.
            default:
                return smallIcon ? R.drawable.pw_notification : R.drawable.ic_launcher;
        }
    }

    /**
     * Reads a boolean resource, so the answer is fixed by the resources packaged in the build and
     * does not change at run time. A missing resource makes getBoolean throw
     * Resources.NotFoundException.
     */
    public static boolean isIapApp() {
        return App.getInstance().getResources().getBoolean(R.bool.is_in_app_purchases);
    }


    /**
     * Each call shows one value, masked but for its last four characters so that no secret is
     * readable on screen, and returns counter + 1, and the caller passes that value back in.
     * Starting from 0, six calls cycle through all six entries and the seventh call shows the
     * first entry again. A negative counter gives a negative remainder in Java, e.g. -1 % 6 == -1,
     * so no case matches and nothing is shown, but the counter still increments.
     */
    public static int showConfigKeyToast(Context context, int counter) {
        // counter % 6 maps any non-negative counter onto 0..5; for example, 13 % 6 == 1 shows the
        // second entry. Toast.show needs a thread with a Looper, normally the main thread, and
        // context must be valid for the toast to appear.
        switch (counter % 6) {
            case 0:
                // Every branch passes its value through masked, so the toast shows only "****" and
                // at most the last four characters, never the whole value.
                Toast.makeText(context, masked(AppConfigManager._MASTER_USERNAME), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context, masked(AppConfigManager._MASTER_PASSWORD), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, masked(App.FACEBOOK_SECRET), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context, masked(App.FACEBOOK_KEY), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context, masked(App.TWITTER_SECRET), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(context, masked(App.TWITTER_KEY), Toast.LENGTH_SHORT).show();
                break;
        }
        // The counter is returned, not stored, so the caller must pass the returned value into the
        // next call to move through the cycle. At Integer.MAX_VALUE, whose remainder is 1, the
        // increment wraps to Integer.MIN_VALUE, whose remainder is -2, so calls after that show
        // nothing until the counter is reset.
        return counter + 1;
    }

    /**
     * Builds the masked text shown by showConfigKeyToast; value is dereferenced with no null
     * check.
     */
    private static String masked(String value) {
        // Only values longer than four characters keep their last four. For example, "abcdefgh"
        // becomes "****efgh", while "abcd" and "ab" both become "****", so a short value shows
        // nothing of itself.
        return "****" + (value.length() > 4 ? value.substring(value.length() - 4) : "");
    }

    /**
     * Uri.parse does not validate its input, so a malformed redirect string still returns a Uri,
     * and any error shows up only where the Uri is later used.
     */
    public static Uri getOauthRedirect() {
        return Uri.parse(App.getInstance().getString(R.string.oauth_redirect_url));
    }

    @NotNull
    public static String getOauthResponseType() {
        // The value comes from string resources through the App singleton, so it is fixed by the
        // build. A missing resource throws Resources.NotFoundException instead of returning null,
        // which keeps the @NotNull contract.
        return App.getInstance().getString(R.string.oauth_response_type);
    }

    @NotNull
    public static String getOauthClientId() {
        // Read fresh from resources on every call instead of being cached, so it always reflects
        // the current Resources of App.
        return App.getInstance().getString(R.string.oauth_client_id);
    }

    @NotNull
    public static String getOauthTokenUrl() {
        // Same resource lookup as the other OAuth getters; the endpoint text is returned exactly
        // as stored, with no trimming or URL checks.
        return App.getInstance().getString(R.string.oauth_url_token);
    }

    @NotNull
    public static String getOauthAuthorizeUrl() {
        // Returned as a plain String; unlike getOauthRedirect, it is not parsed into a Uri, so
        // callers get the raw text.
        return App.getInstance().getString(R.string.oauth_url_authorize);
    }

    public static String getOauthScope() {
        // Same lookup as the other getters, though this method carries no @NotNull annotation; the
        // scope text is returned unchanged.
        return App.getInstance().getString(R.string.oauth_scope);
    }
}
