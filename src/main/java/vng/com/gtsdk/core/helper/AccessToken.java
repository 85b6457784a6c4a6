package vng.com.gtsdk.core.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import vng.com.gtsdk.core.model.ModelInfo;

/**
 * EN:
 * This class store access token of verified user.
 * As access token maybe expired, this class also have functionality to check expiry
 * <p>
 * VN:
 * Class này lưu thông tin access token của user đã xác thực thành công
 * Do access token có thể hết hạn nên class này cũng có chức năng check thời gian hết hạn
 */
public class AccessToken extends ModelInfo {
    /**
     * Shared by the parsing constructor and toJson, so a stored token reads back with the same
     * pattern.
     */
    private final String 	patternDate = "yyyy-MM-dd HH:mm:ss";
    // Access token
    public String			token;

    // Token to reset old token
    public String			refreshToken;

    // Expire time
    public Date    		    expire;

    /**
     * EN:
     * Initialize AccessToken from given json string, server sends this device when login successful
     *
     * @param jsonString: access token json string
     *
     * VN:
     * Khởi tạo AccessToken từ json string, server gửi cho device có được khi đăng nhập thành công
     *
     * @param jsonString: json string của access token
     */
    public AccessToken(String jsonString) {
        super(jsonString);
        try {
            JSONObject json = new JSONObject(jsonString);
            token = json.getString("token");
            // A missing or JSON null refreshToken leaves the field null instead of throwing.
            refreshToken = json.isNull("refreshToken") ? null : json.getString("refreshToken");
            String str = json.getString("expire");
            // Parse time from expire
            SimpleDateFormat formatter = new SimpleDateFormat(patternDate);
            expire = formatter.parse(str);
        }
        catch (Exception e) {
            // Any parse failure, such as a missing token or expire field or a bad date, leaves
            // token and expire null; refreshToken keeps whatever was already read.
            token   = null;
            expire  = null;
        }
    }

    /**
     * Generate access token from verified code
     * @param code access token code
     * @param seconds number of second for living, after that, token will be failed
     */
    public AccessToken(String code, int seconds) {
        // Starts from an empty JSON object because the fields are set directly here.
        super("{}");
        token = code;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // For example, 3600 gives an expiry one hour from now, and 0 or a negative value gives a
        // token that is already expired.
        calendar.add(Calendar.SECOND, seconds); // Add number of seconds from server
        expire = calendar.getTime();
    }

    /**
     * Generate access token from verified code
     * @param code access token code
     * @param seconds number of second for living, after that, token will be failed
     */
    public AccessToken(String code, String refreshToken, int seconds) {
        super("{}");
        token = code;
        this.refreshToken = refreshToken;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, seconds); // Add number of seconds from server
        expire = calendar.getTime();
    }

    /**
     * EN:
     * Extract access Token value
     *
     * @return Access Token
     *
     * VN:
     * Lấy ra Access Token
     *
     * @return Access Token
     */
    public String getToken() {
        return token;
    }

    /**
     * EN:
     * Check if token is expired or not
     *
     * @return true if access token is expired otherwise false
     *
     * VN:
     * Kiểm tra access token đã bị hết hạn hay chưa
     *
     * @return true nếu access token đã bị hết hạn, ngược lại thì false
     */
    public boolean isExpired() {
        Date currentDate = new Date();
        // Requires expire to be set. A token whose expiry equals the current instant already
        // counts as expired.
        if (expire.compareTo(currentDate) <= 0) {
            return true;
        }

        return false;
    }

    @Override
    public String toJson() {
        String strExpire = new SimpleDateFormat(patternDate).format(expire);
        // A null refreshToken is written as JSON null, so the parsing constructor reads it back as
        // null.
        return "{" + "\"token\":\"" + token +"\",\"expire\":\""+ strExpire + "\", \"refreshToken\":" + (refreshToken == null ? "null" : "\"" + refreshToken + "\"") + "}";
    }
}
