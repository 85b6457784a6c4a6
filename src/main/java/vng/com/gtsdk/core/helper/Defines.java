/*
 * Holds constants shared across the SDK: the request and SDK version strings, timing and retry
 * limits, storage and config keys, payment codes, response field names and request codes. Most are
 * final, but MAX_INTERVAL_OF_ATM is a mutable static.
 */
package vng.com.gtsdk.core.helper;

/**
 * Store global parameters of SDK
 */
public final class Defines {
    /**
     * The reset adapters send this as the ver parameter only after passing it through AI.prt. It
     * is independent of VERSION, so changing one leaves the other as it is.
     */
    public static final String REQUEST_PARAM_VER = "1.2.3";
    /**
     * 1000 * 60 * 7 = 420000 milliseconds. The field is not final, so any code may reassign it at
     * runtime.
     */
    public static int MAX_INTERVAL_OF_ATM = 1000 * 60 * 7; // 7 min
    public static final int TIMES_OF_GET_STATUS_RETRY = 5;
    public static final int TIMES_OF_SUBMIT_LOG_RETRY = 5;
    public static final int SLEEPING_INTERVAL_OF_RETRY = 1000;
    public static final int MAX_INTERVAL_OF_RETRY = 30000;
    public static final String RESPONSEIP = "RESPONSEIP";
    public static final String BOOTSTRAP = "BOOTSTRAP";
    public static final long CHECK_DELAY = 500;
    public static final String VERSION = "1.4.0-K";

    // Payment configs
    public static final String PAYMENT_CONF_INFO_CHANNEL_ATM    = "zingpaysdk_conf_gwinfo_channel_atm";
    public static final String PAYMENT_CONF_CHANNEL_PREFIX      = "zingpaysdk_conf_gwinfo_channel_prefix";
    public static final String FOUR_LAST_DIGITS                 = "zingpaysdk_conf_num_of_wrong_4_last_digits";
    public static final String PAYMENT_PATHSOURCECONFIG         = "payment_pathsource";
    public static final String PAYMENT_EXPIREDTIME              = "payment_expiredtime";
    public static final String PAYMENT_CHECK_SUM                = "payment_checksum";
    public static final String PAYMENT_CARD_INFO                = "zingpaysdk_conf_last_success_atm_card";
    public static final String PAYMENT_APP_INFO                 = "payment_app_info";
    public static final String PAYMENT_APP_INFO_NAME            = "payment_app_info_name";
    public static final String PAYMENT_RES_VERSION              = "payment_resource_version";

    public static final int GUEST_LOGIN_MAX = 3;

    // Payment channel infos
    public static final String PAYMENT_INFO_CHANNEL_LIST        = "conf_gwinfo_gchannel_list";
    public static final String PAYMENT_INFO_FCHANNEL            = "conf_gwinfo_final_gchannel";
    public static final String PAYMENT_INFO_SUB_CHANNELS        = "conf_gwinfo_sub_gchannels";

    // Payment Activity Result Code
    public static final int PAYMENT_RESULT_OK                   = 16;
    public static final int PAYMENT_RESULT_EXIT                 = 18;
    /**
     * Shares the value 19 with PAYMENT_CREADTCARD. The two sit in different groups, so a code
     * should be compared only against its own group.
     */
    public static final int PAYMENT_RESULT_BACK                 = 19;

    // Payment app user_channel
    public static final int PAYMENT_CARD                        = 2;
    public static final int PAYMENT_SMSCARD                     = 5;
    public static final int PAYMENT_ATM                         = 6;
    public static final int PAYMENT_GOOGLE                      = 33;
    public static final int PAYMENT_CREADTCARD                  = 19;

    public static final String KEY_EMAIL = "Email";

    public static final String KEY_ZING_USER_NAME = "ZingUserName";

    public static final String KEY_GAID = "GAID";

    public static final String KEY_FIREBASE_APP_INSTANCE_ID = "FirebaseAppInstanceId";

    /**
     * Key under which BaseVersionControl.protectAccount saves the migrated guest login counter.
     */
    public static final String KEY_COUNTER_GUEST_LOGIN = "counter_guest_login";

    /**
     * Key under which BaseVersionControl.saveNewestLogin saves an index into its login-type array.
     * It is 0 when nothing was stored and -1 when the stored type is not in the array.
     */
    public static final String KEY_LAST_LOGIN_TYPE = "lastLoginType";

    public static final String COMMA = ",";
    public static final String HYPHEN = "-";

    public static final String TILDE = "~";

    /**
     * Response field names
     */
    public static final String  FIELD_MESS          = "message";
    /**
     * FIELD_MESS and FIELD_RETURN_CODE match the "message" and "returnCode" keys that the reset
     * adapters read as literals. Renaming a server field means changing both places.
     */
    public static final String  FIELD_RETURN_CODE   = "returnCode";
    public static final String  FIELD_TOKEN         = "token";
    public static final String  FIELD_USER_ID       = "userID";
    public static final String  FIELD_SESSION_ID    = "sessionID";
    public static final String  FIELD_EXT_INFO      = "extInfo";
    public static final String  FIELD_MAP           = "map";
    public static final String  FIELD_SOCIAL_ID     = "socialID";
    public static final String  FIELD_OAUTH_CODE    = "oauthCode";

    public static final String FINISH_ACT_RETURN_MESSAGE = "returnMessage";

    public static final String PROMOTION_TAG        = "promotion";

    public static final String ANDROID = "Android";
    public static final String ANDROID_CODE = "5";
    public static final String CHANNEL_LIST = "channel_list";

    public static final String KEY_COUNTRY = "country";
    public static final String KEY_LANGUAGE_DEFAULT = "default_lang";
    public static final String KEY_LOCAL_PUSH = "local_push";
    public static final String KEY_LOCAL_PUSH_CONTENT = "local_push_content";

    /**
     * Event
     */
    public static final String ACTION_REQUEST_LOGIN = "Createv2.RequestLogin";

    /**
     * Groups the request codes for the two logins. The values 1000 and 64725 differ, so any new
     * code should also differ from them.
     */
    public static class RequestCode {
        public static final int LOGIN_GOOGLE    = 1000;
        public static final int LOGIN_ZALO      = 64725;
    }

    /**
     * Groups the two bank payment type tags, aapi and asml, under Defines.BANK_PAYMENT_TYPE.
     */
    public static class BANK_PAYMENT_TYPE {
        public static final String API = "aapi";
        public static final String SML = "asml";
    }
}
