/*
 * Shared query-parameter names and result codes that the callback activity and the social module
 * use to pass a sign-in result between them.
 */
package vng.com.gtsdk.gtapplekit;

public class AppleConstants {
    public static final String KEY_CODE = "code";
    public static final String KEY_CLIENT_ID = "clientID";
    public static final String RETURN_CODE = "success";
    public static final String APP_ID = "appID";
    public static final String SESSION = "session";
    public static final String USER_ID = "userID";
    public static final String LOGIN_TYPE = "loginType";
    public static final String TIME_STAMP = "ts";
    public static final String SIG = "sig";

    /**
     * Not final, so it can be reassigned at runtime; GTAppleSocial compares incoming request codes
     * against its current value.
     */
    public static int REQUEST_CODE = 9990;
    public static final int RESULT_ERROR = 999;
}
