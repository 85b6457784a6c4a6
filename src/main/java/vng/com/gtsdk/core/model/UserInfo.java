/*
 * UserInfo holds one signed-in account, read from JSON by its constructor and written back by
 * toJson. Each login type has its own stored copy under the key "GTUserInfo" plus the type number.
 * save records the type as the last login type and then stores the model. currentUser reads that
 * type back and loads the matching copy, so it only finds a user that save has stored. logout
 * deletes the stored copy for every type except guest, and the login-type strings join a short
 * code with the game's country.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {
    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public double lastupdateSession;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public String token;
    public boolean map;
    public Store store;
    public String sdkCountry;

    public static UserInfo currentUser() {
        int type = Utils.loadInt("lastLoginType");
        return loadUserWithType(type);
    }

    public static String keyWithType(int type) {
        return "GTUserInfo" + type;
    }

    /**
     * The index is the login type: stringType(3) gives "GG", and a type outside 0 to 9 makes
     * stringType throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] LoginTypes = {"Unknown", "FB", "ZL", "GG", "ZM", "GU", "Line", "AP", "EM", "CM"};

    public static String stringType(int type) {
        return LoginTypes[type];
    }

    public static UserInfo loadUserWithType(int type) {
        String key = keyWithType(type);
        Utils.printLog("----------- " + key);
        return (UserInfo) Utils.loadModel(key, UserInfo.class);
    }

    private static void updateLastLoginType(int type) {
        Utils.saveInt(type, "lastLoginType");
    }

    public UserInfo() {
        super("{}");
    }

    /**
     * super(json) runs before the fields below are set. userId, displayName, sessionId, type and
     * lastUpdateSession are required, because getString, getInt and getDouble throw when a key is
     * missing. Any such error goes to Utils.throwException, and the other fields fall back to "",
     * false or store ordinal 0.
     */
    public UserInfo(String json) {
        super(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            userId = jsonObject.getString("userId");
            displayName = jsonObject.getString("displayName");
            oauthen = jsonObject.optString("oauthen", "");
            sessionId = jsonObject.getString("sessionId");
            type = jsonObject.getInt("type");
            lastupdateSession = jsonObject.getDouble("lastUpdateSession");
            socialId = jsonObject.optString("socialID", "");
            email = jsonObject.optString("email", "");
            tokenForBusiness = jsonObject.optString("tokenForBusiness", "");
            token = jsonObject.optString("token","");
            map = jsonObject.optBoolean("map",false);
            // A missing "store" key gives ordinal 0, the first Store constant. An ordinal past the
            // end throws and is caught below.
            store = Store.values()[jsonObject.optInt("store", 0)];
            sdkCountry = jsonObject.optString("sdkCountry","");
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    public void logout() {
        // A guest login keeps its stored model; only other types are removed.
        if (type == LoginInfo.LoginType.Guest) {
            // GU
        } else {
            Utils.removeModel(keyWithType(type));
        }
    }

    public String getLoginType(){
        // For type 1 and a country name of "vietnam" this gives "FB_VIETNAM".
        return stringType(this.type) + "_" +  GTSDK.shared.gameInfo.country.name.toUpperCase();
    }

    public String getLoginCodeType(){
        return stringType(this.type) + "_" + GTSDK.shared.gameInfo.country.country_code.toUpperCase();
    }

    public void save() {
        // The last login type is recorded before the model is stored, which is the pair
        // currentUser reads back.
        updateLastLoginType(type);

        Utils.saveModel(this, UserInfo.keyWithType(type));
    }

    /**
     * Keys must match what the JSON constructor reads, e.g. "socialID" and "lastUpdateSession".
     * Text values are quoted and escaped by JSONObject.quote, a null one as "".
     */
    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"userId\":").append(JSONObject.quote(userId)).append(",");
        json.append("\"displayName\":").append(JSONObject.quote(displayName)).append(",");
        json.append("\"oauthen\":").append(JSONObject.quote(oauthen)).append(",");
        json.append("\"sessionId\":").append(JSONObject.quote(sessionId)).append(",");
        json.append("\"type\":").append(type).append(",");
        json.append("\"lastUpdateSession\":").append(lastupdateSession).append(",");
        json.append("\"socialID\":").append(JSONObject.quote(socialId)).append(", ");
        json.append("\"email\":").append(JSONObject.quote(email)).append(", ");
        json.append("\"tokenForBusiness\":").append(JSONObject.quote(tokenForBusiness)).append(",");
        // map is written as a quoted "true" or "false". optBoolean in the constructor also accepts
        // these strings.
        json.append("\"map\":\"").append(map?"true":"false").append("\",");
        json.append("\"token\":").append(JSONObject.quote(token)).append(",");
        json.append("\"sdkCountry\":").append(JSONObject.quote(sdkCountry)).append(",");
        // store must be set before this call, because ordinal() is read from it.
        json.append("\"store\":").append(store.ordinal());
        json.append("}");
        return json.toString();
    }
}
