/*
 * Holds the program's shared string keys, endpoint URLs, version values and integer request codes
 * as static fields of one class, read directly by name with no methods or instance state. The URLs
 * are built by string concatenation during class initialization: DOMAIN_NAME feeds
 * BASE_URL_DOMAIN, which feeds the upload URL. That declaration order must be kept.
 */
package com.caldaza.utils;

public class Constants {
    /**
     * Not final, so it can be reassigned at runtime. BASE_URL_DOMAIN and URL_UPLOAD_ISSUE_IMAGE
     * are computed once when the class initializes and keep the host held then. A later assignment
     * reaches only code that reads DOMAIN_NAME itself.
     */
    public static String DOMAIN_NAME = "api.gamesdk.example";
    public static String BASE_URL_DOMAIN = "https://" + Constants.DOMAIN_NAME + "/plf";
    public static final String URL_UPLOAD_ISSUE_IMAGE = Constants.BASE_URL_DOMAIN + "/problems/uploadImageIssue.json";
    /**
     * Uses its own fixed host and does not follow DOMAIN_NAME.
     */
    public static final String URL_PAYMENT = "https://pay.gamesdk.example/wv/sdk/items";

    public static final String INTENT_FILTER = "com.caldaza.broadcast";
    public static final String TAG_FRAGMENT = "tag_fragment";
    public static final String TAG_FRAGMENT2 = "tag_fragment";

    public static final String SHARED_PREF_MAIN_ACTIVITY = "shared_pref_main_activity";
    public static final String SHARED_PREF_COOKIES = "game_shared_pref_cookies";
    public static final String SHARED_PREF_NOTIFICATONS = "shared_pref_notificatons";
    public static final String SHARED_PREF_DB_ENABLED = "shared_pref_db_enabled";
    public static final String SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME = "shared_pref_float_button_dismiss_time";
    public static final String SHARED_PREF_HIDE_FLOAT_BUTTON = "shared_pref_hide_float_button";
    /**
     * The value is the bare word "timer", without the "shared_pref_" prefix most names here carry.
     * SHARED_PREF_ENABLE_TIMER below is likewise unprefixed.
     */
    public static final String SHARED_PREF_TIMER = "timer";
    public static final String SHARED_PREF_SHOW_CONFIRM_DIALOG_HIDE_FLOAT = "shared_pref_show_confirm_dialog_hide_float";
    public static final String SHARED_PREF_SHOW_DASHBOARD = "shared_pref_show_dashboard";
    public static final String SHARED_PREF_GIF = "shared_pref_gif";
    public static final String SHARED_PREF_REFERRER = "shared_pref_referrer";
    public static final String SHARED_PREF_ENABLE_TIMER = "enable_timer";

    public static final String SAVE_FCM_KEY = "save_fcm_key";
    public static final String COUNT_LAUNCHER = "count_launcher";
    public static final String START_SESSION = "start_session";
    public static final String END_SESSION = "end_session";
    public static final String AF_ORDER_ID = "af_order_id";
    /**
     * Declared as a long, so arithmetic mixing it with int values is carried out in long. No unit
     * is fixed here.
     */
    public static final long DEFAULT_SPEED = 6L;

    public static final String STR_EVENT_BUGS = "event_report_bugs";
    public static final String STR_EVENT_GIFTCODE = "event_giftcode";
    public static final String STR_EVENT_NEWS = "event_news_event";
    public static final String STR_EVENT_TRACK_DETAIL_WEB = "event_track_detail_web";

    // deep links
    public static final String DEEP_LINK_BROWSER = "browser";
    public static final String DEEP_LINK_WEBVIEW = "webview";
    public static final String DEEP_LINK_NOTIFICATION_BANNER = "gsas://notify_banner";
    public static final String DEEP_LINK_NOTIFICATION_DASHBOARD = "gsas://notify_db";
    public static final String DEEP_LINK_NOTIFICATION_FUNVIP = "gsas://notify_fp";
    public static final String DEEP_LINK_NOTIFICATION_GIFTCODE = "gsas://notify_ge";
    public static final String DEEP_LINK_NOTIFICATION_URL = "gsas://notify_url";

    /**
     * Every key from here to CALDAZA_REFERRER is lowercase and hyphen-separated except X_REQUEST.
     * Exact spelling matters wherever a key is matched.
     */
    public static final String X_REQUEST = "X-Request";
    public static final String DEVICE_OS = "device-os";
    public static final String ACC_TOKEN = "access-token";
    public static final String VERSION = "sdk-version";
    public static final String APP_VERSION = "app-version";
    public static final String DEVICE_NAME = "device-name";
    public static final String DEVICE_SCALE = "device-scale";
    public static final String DEVICE_RESOLUTION = "device-resolution";
    public static final String ADVERTISING_ID ="advertising-id";
    public static final String NETWORK_TYPE ="network-type";
    public static final String SDK_LOCALE ="sdk-locale";
    public static final String CALDAZA_TOKEN ="caldaza-token";
    public static final String CALDAZA_ADVERTISING_ID ="caldaza-advertising-id";
    public static final String CALDAZA_APPSFLYER_ID ="caldaza-appsflyer-id";
    public static final String CALDAZA_APPSFLYER_UNIQUE_ID ="caldaza-appsflyer-unique-id";
    public static final String CALDAZA_OS ="caldaza-os";
    public static final String CALDAZA_DEVICE ="caldaza-device";
    public static final String CALDAZA_RESOLUTION ="caldaza-resolution";
    public static final String CALDAZA_NETWORK ="caldaza-network";
    public static final String CALDAZA_LOCALE ="caldaza-locale";
    public static final String CALDAZA_APP_VERSION = "caldaza-app-version";
    public static final String CALDAZA_APP_VERSION_CODE = "caldaza-app-version-code";
    public static final String CALDAZA_SDK_VERSION = "caldaza-sdk-version";
    public static final String CALDAZA_ORIENTATION = "caldaza-orientation";
    public static final String CALDAZA_AREANAME = "caldaza-area-name";
    public static final String CALDAZA_AREAID = "caldaza-area-id";
    public static final String CALDAZA_ROLENAME = "caldaza-role-name";
    public static final String CALDAZA_ROLEID = "caldaza-role-id";
    public static final String CALDAZA_APPKEY = "caldaza-appkey";
    /**
     * The field name says referrer, but the key it supplies is "caldaza-distributor".
     */
    public static final String CALDAZA_REFERRER = "caldaza-distributor";
    /**
     * A value, not a key: VERSION above is the key "sdk-version", while this is the version string
     * itself.
     */
    public static final String SDK_VERSION = "5.0.0";

    // language
    public static final String LANG_VI = "vie";
    /**
     * Language codes mix three-letter forms such as "eng" with region forms such as "zh_cn" and
     * "es_es". They are plain strings, so comparisons must use these exact values.
     */
    public static final String LANG_EN = "eng";
    public static final String LANG_CN = "zh_cn";
    public static final String LANG_ID = "ind";
    public static final String LANG_TH = "tha";
    public static final String LANG_ES = "es_es";


    public static final String CALDAZA_LANG = "caldaza_lang";
    public static final String TITLE_WEBVIEW = "TITLE_WEBVIEW";

    // request codes
    public static final int REQUEST_CODE_LOGIN_PLAY_SERVICES = 0;
    /**
     * 0xFACE to 0xFAD5 are 64206 to 64213, all below 65536, so each fits in 16 bits. All thirteen
     * request codes in this class are distinct, so a result can be told apart by its code alone,
     * and a new code must avoid every value used here.
     */
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 0xFACE;
    public static final int REQUEST_CODE_FACEBOOK_SHARE = 0xFACF;
    public static final int REQUEST_CODE_FACEBOOK_INVITE_GAME = 0xFAD2;
    public static final int REQUEST_CODE_FACEBOOK_INVITE = 0xFAD5;
    public static final int REQUEST_OVERLAY_PERMISSION = 999;
    public static final int REQUEST_CALENDAR_PERMISSION = 992;
    public static final int REQUEST_CODE_PICKER = 20002;

    /**
     * Together with REQUEST_CODE_LOGIN_PLAY_SERVICES = 0, these four fields take every integer
     * from 0 through 4.
     */
    public static final int REQUEST_CODE_LOGIN_PLAY_GAME_SERVICE = 4;
    public static final int REQUEST_CODE_PAYPAL_PAYMENT = 1;
    public static final int REQUEST_CODE_PAYPAL_FUTURE_PAYMENT = 2;
    public static final int REQUEST_CODE_PAYPAL_PROFILE_SHARING = 3;
    public static final int REQUEST_CODE_GOOGLE_IN_APP_BILLING = 10001;
}
