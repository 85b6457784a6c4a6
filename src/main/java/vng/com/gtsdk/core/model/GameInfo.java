/*
 * Parses the game's configuration JSON string into public settings: identifiers, client and
 * payment keys, the module list, the optional "voice", "lineAppId", "aiHelp" and "ciam" sections,
 * and adapter class names. Country and Language are filled from the IP lookup result that
 * Utils.loadModel restores under "RESPONSEIP", not from this JSON, and get empty strings when no
 * result is stored. The inner classes also offer JSON-based constructors and plain holders for
 * login-channel and support entries. gameID is the only required key; if it is missing, the error
 * goes to Utils.throwException and later fields are not parsed.
 */
package vng.com.gtsdk.core.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class GameInfo {
  public String gameID;
  public String gameVersion;
  public Country country;

  public String clientKey;
  public String clientToken;
  public String googleFirebaseClientToken;
  public String facebookClientToken;

  public String appsFlyerDevKey;
  public String secrectKey;
  public String paymentPrivateKey;
  public String paymentAppID;
  public String rewardSecrectKey;
  public JSONArray modules;
  public Language language;
  public String shopFrontID;
  public int protectAccountCounter;
  public VoiceConfig voiceConfig;
  public String lineAppID;
  public JSONArray loginChannels;
  public String isShowSupport;
  public JSONArray supports;
  public String aiHelpAppKey;
  public String aiHelpDomain;
  public String aiHelpAppId;

  public String ciamClientId;
  public String ciamRedirectUrl;

  public String adapterProtectAccount;
  public String adapterRecoverAccount;

  public GameInfo(String jsonString) {
    try {
      // The installed app's version takes precedence over the JSON; for example, name "1.2.0" and
      // code 45 give "1.2.0_45".
      gameVersion = Utils.getAppVersionName() + "_" + Utils.getAppVersionCode();
      JSONObject json = new JSONObject(jsonString);
      gameID          = json.getString("gameID");
      if(gameVersion == null || gameVersion.equals("_") || gameVersion.isEmpty()){
        gameVersion   = json.optString("gameVersion", "");
      }

      clientKey = json.optString("clientKey");
      modules = json.optJSONArray("modules");
      appsFlyerDevKey = json.optString("appsFlyerDevKey", "");
      clientToken = json.optString("clientToken", "");
      googleFirebaseClientToken = json.optString("googleFirebaseClientToken", "");
      facebookClientToken = json.optString("facebookClientToken", "");
      secrectKey = json.optString("secrectKey", "");
      paymentPrivateKey = json.optString("paymentPrivateKey", "");
      paymentAppID = json.optString("paymentAppID", "");
      rewardSecrectKey = json.optString("rewardSecrectKey");
      shopFrontID = json.optString("shopFrontID");
      country = new Country();
      language = new Language();
      // -1 when the key is absent; BootInfo treats a negative value as not configured.
      protectAccountCounter = json.optInt("protectAccountCounter", -1);
      // Read from keys ending in GuestAccount, so these field names differ from the JSON keys.
      adapterProtectAccount = json.optString("adapterProtectGuestAccount", "");
      adapterRecoverAccount = json.optString("adapterRecoverGuestAccount", "");

      if (json.has("voice")) {
        voiceConfig = new VoiceConfig(json.getJSONObject("voice"));
      }

      if (json.has("lineAppId")) {
        this.lineAppID = json.optString("lineAppId");
      }

      if (json.has("aiHelp")) {
        JSONObject aiHelp = json.optJSONObject("aiHelp");
        this.aiHelpAppKey = aiHelp.optString("appKey");
        this.aiHelpDomain = aiHelp.optString("domain");
        this.aiHelpAppId = aiHelp.optString("appId");
      }

      if(json.has("ciam")) {
        JSONObject ciam = json.optJSONObject("ciam");
        this.ciamClientId = ciam.optString("clientId");
        this.ciamRedirectUrl = ciam.optString("redirectUrl");
      }

    } catch (JSONException e) {
      Utils.throwException(e);
    }
  }

  @Override
  public String toString() {
    String s = "=====GameInfo=====\ngameID: " + gameID + "\n====================";
    return s;
  }

  /**
   * Returns the label the package manager shows for this app, or an empty string when the package
   * is not found.
   */
  public static String getAppName(Context context) {
    String packageName = context.getPackageName();
    String appName = "";
    try {
      appName = context.getPackageManager()
          .getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0)).toString();
    } catch (PackageManager.NameNotFoundException e) {
    }

    return appName;
  }

  public class VoiceConfig{
    public String appID;
    public String key;

    /**
     * Both keys are expected. A missing one leaves that field and the later one null, and the
     * error is dropped without being reported.
     */
    public VoiceConfig(JSONObject obj){
      try {
        appID = obj.getString("appID");
        key = obj.getString("key");
      } catch (JSONException e) {
      }
    }
  }


  public class Country{
    public String name;
    public String country_login;
    public String country_code;

    /**
     * Copies the stored IP lookup result and turns null or empty values into empty strings, so
     * none of the three fields is null.
     */
    public Country(){
      IPInfo info = (IPInfo)Utils.loadModel(Utils.getActivity(),"RESPONSEIP",IPInfo.class);
      if(info != null){
        name = !TextUtils.isEmpty(info.country) ? info.country : "";
        country_login = !TextUtils.isEmpty(info.country_login) ? info.country_login : "";
        country_code = !TextUtils.isEmpty(info.country_code) ? info.country_code : "";
      }
      else {
        name = "";
        country_code = "";
        country_login = "";
      }
    }

    /**
     * Stored IP values win field by field, and the JSON fills the gaps. country_code falls back to
     * country_login, so IP data {country_login: "VN", country_code: ""} makes both "VN". Without
     * stored IP data, both codes take the JSON "code" value.
     */
    public Country(JSONObject json){
      try {
        IPInfo info = (IPInfo)Utils.loadModel(Utils.getActivity(),"RESPONSEIP",IPInfo.class);
        if(info != null){
          name = !TextUtils.isEmpty(info.country) ? info.country : json.getString("name");
          country_login = !TextUtils.isEmpty(info.country_login) ? info.country_login : json.getString("code");
          country_code = !TextUtils.isEmpty(info.country_code) ? info.country_code : country_login;

        }
        else  {
          name = json.optString("name");
          country_code = country_login = json.optString("code");
        }

      } catch (JSONException e) {
        Utils.throwException(e);
      }
    }
  }

  public class Language{
    public String current;
    public String Default;
    public String[] languages;


    /**
     * Builds the setting from the stored IP result only. current and the language list stay empty,
     * and the default is also empty when there is no stored data or no IP language.
     */
    public Language(){
      IPInfo info = (IPInfo)Utils.loadModel(Utils.getActivity(),"RESPONSEIP",IPInfo.class);
      if(info != null){
        current = "";
        if (!TextUtils.isEmpty(info.country_language)){
          // A country language not in Utils.lang maps the default to "en"; otherwise the IP
          // language itself is used.
          if(Utils.lang.indexOf(info.country_language) == -1){
            Default = "en";
          } else {
            Default = info.country_language;
          }
        } else {
          Default = "";
        }
        languages = new String[0];
      }
      else {
        current = "";
        Default = "";
        languages = new String[0];
      }
    }

    /**
     * "current" and "languages" are required; a missing or empty "default" becomes "en".
     */
    public Language(JSONObject json){
      try {
        current = json.getString("current");
        Default = json.optString("default");
        if (TextUtils.isEmpty(Default)) {
          Default = "en";
        }
        JSONArray languageArray = json.getJSONArray("languages");
        int count = languageArray.length();

        languages = new String[count];
        for (int i = 0; i < count; i++) {
          String item = languageArray.getString(i);
          languages[i] = item;
        }
      } catch (JSONException e) {
        Utils.throwException(e);
      }
    }
  }

  /**
   * Holds a channel's name, row ("line") and position ("index"). Parse errors are only printed,
   * leaving later fields at their defaults.
   */
  public class LoginChannel{
    public String name;
    public int index;
    public int line;

    public LoginChannel(JSONObject json){
      try {
        name = json.getString("name");
        index = json.getInt("index");
        line = json.getInt("line");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same shape and error handling as LoginChannel, for support entries.
   */
  public class Support{
    public String name;
    public int index;
    public int line;

    public Support(JSONObject json){
      try {
        name = json.getString("name");
        index = json.getInt("index");
        line = json.getInt("line");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
