/*
 * Carries the country, codes, language and flag from an IP lookup and serialises them with toJson.
 * The two parsing constructors read the same keys, but they differ in which keys are required and
 * in the fallback for the language.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class IPInfo extends ModelInfo{
    public String country;
    public String country_code;
    public String country_login;
    public String country_language;
    public String default_lang;
    public String flag;

    public IPInfo() {
    }

    public IPInfo(JSONObject json) {
        try {
            country = json.getString("country");
            country_code = json.optString("country_code", "");
            country_login = json.optString("country_login", "");
            // country_language falls back to default_lang, then to an empty string.
            country_language = json.optString("country_language", json.optString("default_lang", ""));
            default_lang =  json.optString("default_lang", "");
            flag = json.optString("flag", "");
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    /**
     * Stricter than the JSONObject form: "country_language" and "flag" are required here, with no
     * default_lang fallback, and a missing key stops parsing after the earlier fields are set.
     */
    public IPInfo(String jsonString) {
        super(jsonString);
        try {
            JSONObject json = new JSONObject(jsonString);
            country = json.getString("country");
            country_code = json.optString("country_code", "");
            country_login = json.optString("country_login", "");
            country_language = json.getString("country_language");
            default_lang =  json.optString("default_lang", "");
            flag = json.getString("flag");
        }catch (Exception e){
            Utils.throwException(e);
        }
    }

    @Override
    public String toJson(){
        String str = "{\"country\":\"" + country +
                "\",\"country_language\":\"" + country_language +
                "\",\"default_lang\":\"" + default_lang + "\"" +
                ",\"flag\":\"" + flag +
                "\",\"country_code\":\"" + country_code  + "\"" +
                ",\"country_login\":\"" + country_login +
                "\"}";
        return str;
    }
}
