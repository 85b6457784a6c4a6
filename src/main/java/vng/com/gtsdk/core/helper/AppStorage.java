/*
 * Lazily created singleton that keeps login values through Utils under fixed keys: the OAuth code,
 * the code verifier and challenge, the login channel name and a guest flag. Each setter and its
 * getter share one key, and clear overwrites them together.
 */
package vng.com.gtsdk.core.helper;

public class AppStorage {

    private static AppStorage INSTANCE;
    private final String APP_OAUTH_CODE_CHANNEL = "APP_ZALO_SDK_OAUTH_CODE_CHANNEL";
    private final String APP_REFRESH_TOKEN_CHANNEL = "APP_ZALO_SDK_REFRESH_TOKEN_CHANNEL";
    private final String APP_OAUTH_CODE_VERIFIER = "APP_OAUTH_CODE_VERIFIER";
    private final String APP_OAUTH_CODE_CHALLENGE = "APP_OAUTH_CODE_CHALLENGE";

    private final String APP_LOGIN_CHANNEL_NAME = "APP_LOGIN_CHANNEL_NAME";
    private final String APP_IS_GUEST_CERT = "APP_IS_GUEST_CERT";

    /**
     * The method is synchronized, so concurrent first calls create only one instance, and later
     * calls return that same object.
     */
    public static synchronized AppStorage getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppStorage();
        }
        return INSTANCE;
    }

    public void setOAuthCode(String oauthCode) {
        Utils.saveString(oauthCode, APP_OAUTH_CODE_CHANNEL);
    }

    public String getOAuthCode() {
        return Utils.loadString(APP_OAUTH_CODE_CHANNEL);
    }

    public void setLoginChanelName(String networkingCode){
        Utils.saveString(networkingCode, APP_LOGIN_CHANNEL_NAME);

    }

    public String getLoginChanelName(){
        return Utils.loadString(APP_LOGIN_CHANNEL_NAME);
    }

    public void setIsGuestCert(int isGuestCert){
        Utils.saveInt(isGuestCert, APP_IS_GUEST_CERT);
    }

    public int getIsGuestCert(){
        return Utils.loadInt(APP_IS_GUEST_CERT);
    }

    public void setCodeVerifier(String code) {
        Utils.saveString(code, APP_OAUTH_CODE_VERIFIER);
    }

    public String getCodeVerifier() {
        return Utils.loadString(APP_OAUTH_CODE_VERIFIER);
    }

    public void setCodeChallenge(String code) {
        Utils.saveString(code, APP_OAUTH_CODE_CHALLENGE);
    }

    public String getCodeChallenge() {
        return Utils.loadString(APP_OAUTH_CODE_CHALLENGE);
    }

    /**
     * Overwrites each value with an empty string or 0 instead of deleting keys. The refresh token
     * key is left untouched.
     */
    public void clear() {
        setCodeVerifier("");
        setCodeChallenge("");
        setOAuthCode("");
        setLoginChanelName("");
        setIsGuestCert(0);
    }
}
