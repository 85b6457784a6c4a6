/*
 * Loads SDK settings from the sdk_config.properties asset and shares them through static state.
 * loadFromConfig must run first: it keeps the Context, reloads the properties, builds the map of
 * "xg" keys to send, and copies "pxg" keys and the ad channel id into the "syverio" shared
 * preferences. Later getters read either the in-memory properties or those preferences, and
 * identity values come from XGInfo.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class XGDataConfig {
	private static final String CONFIG_KEY_XG_BUILD_NUMBER = "XgBuildNumber";
	private static final String CONFIG_KEY_XG_APP_ID = "XgAppId";
	private static final String CONFIG_KEY_XG_APP_KEY = "XgAppKey";
	private static final String CONFIG_KEY_XG_AUTH_URL = "XgAuthUrl";
	private static final String CONFIG_KEY_XG_DATA_URL = "XgDataUrl" ;
	private static final String CONFIG_KEY_XG_RECHARGE_URL = "XgRechargeUrl";
	private static final String SDK_CONFIG_FILE = "sdk_config.properties";
    private static final String CONFIG_KEY_XG_PLAN_ID = "XgPlanId";
    private static final String CONFIG_KEY_XG_PORTAL_URL = "XgPortalUrl";
    private static final String CONFIG_KEY_XG_ORIENTATITION = "XgOrientation";
    private static final String CONFIG_KEY_XG_AD_CHANNEL_ID = "XgAdChannelId";
    /**
     * 策略下发服务器url配置
     */
    private static final String CONFIG_KEY_STRATEGY_SERVER_URL = "DataReportStrategyServerUrl";
    private static final String DEFAULT_STRATEGY_SERVER_URL = "http://localhost/strategy/service/config.do";
	
	/**
	 * Shared by every getter; cleared and refilled on each loadFromConfig call.
	 */
	private static Properties sConfigProperties =  new Properties() ;

    /**
     * Null until a load gets past reading the file; a later failed load leaves the previous map in
     * place.
     */
    private static Map<String, String> toSendXgConfigs = null;
    /**
     * Exact-case keys left out of the send map even though they start with xg.
     */
    private static List<String> noSendKeys = new ArrayList<String>();

	/**
	 * Set by loadFromConfig; every preferences method dereferences it, so each needs that call
	 * first.
	 */
	private static Context context = null;

    static {
        noSendKeys.add(CONFIG_KEY_XG_APP_ID);
        noSendKeys.add(CONFIG_KEY_XG_APP_KEY);
        noSendKeys.add(CONFIG_KEY_XG_AUTH_URL);
        noSendKeys.add(CONFIG_KEY_XG_RECHARGE_URL);
        noSendKeys.add(CONFIG_KEY_XG_DATA_URL);
        noSendKeys.add(CONFIG_KEY_XG_BUILD_NUMBER);
        noSendKeys.add(CONFIG_KEY_XG_PLAN_ID);
        noSendKeys.add(CONFIG_KEY_XG_PORTAL_URL);
        noSendKeys.add(CONFIG_KEY_XG_ORIENTATITION);
        noSendKeys.add(CONFIG_KEY_XG_AD_CHANNEL_ID);
    }

	public static void loadFromConfig(Context context){
		InputStream istream = null;
		try{
            XGDataConfig.context = context;

            // Clearing before opening the asset means a missing file leaves the properties empty
            // rather than stale.
            sConfigProperties.clear();
            AssetManager assetManager  =  context.getAssets();
            istream = assetManager.open(SDK_CONFIG_FILE);
            sConfigProperties.load(istream);
			toSendXgConfigs = getToSendXgConfigs();
			persistenceParams();
		}catch(Exception e){
			XGLog.w("failed to load config properties from "+SDK_CONFIG_FILE+e);
		}finally{
			Util.close(istream);
		}
	}

	/**
	 * Needs context set by loadFromConfig; both steps write to the "syverio" preferences.
	 */
	private static void persistenceParams() {
		saveXgAdChannelIdToLocal();
		persistenceParams(getPersistenceConfigsFromConfigFile());
	}

	private static void persistenceParams(Map<String, String> configs){
		if(configs==null) return;

		Set<String> keys = configs.keySet();
		for(String key:keys){
			if(key==null){
				continue;
			}
			persistenceParam(key, configs.get(key));
		}
	}

	/**
	 * Returns null for a null key or one absent from the file; it holds the same class lock as the
	 * map builders.
	 */
	public synchronized static String getValue(String key){
		if(key==null) return null;
		return sConfigProperties.getProperty(key);
	}
	private synchronized static Map<String,String> getToSendXgConfigs(){
        HashMap<String, String> configs = new HashMap<String, String>();
        Set<Object> keys = sConfigProperties.keySet();
        for (Object rawKey : keys) {
            if (rawKey == null) {
                continue;
            }
            String key = rawKey.toString();
            // The prefix test ignores case but the exclusion list does not: "XgFoo" is sent,
            // "XgAppId" is dropped, yet "xgappid" would be sent. Keys starting "pxg" never match,
            // so persisted keys stay out of this map.
            if (key.toLowerCase().startsWith("xg") && !noSendKeys.contains(key)) {
                configs.put(key, getValue(key));
            }
        }
        return configs;
    }

	private synchronized static Map<String, String> getPersistenceConfigsFromConfigFile() {
		HashMap<String, String> configs = new HashMap<String, String>();
		Set<Object> keys = sConfigProperties.keySet();
		for (Object rawKey : keys) {
			String key = rawKey.toString();
			// Only keys starting "pxg" in any case are persisted, e.g. "pXgTheme=dark" becomes a
			// preference entry.
			if (key.toLowerCase().startsWith("pxg")) {
				configs.put(key, getValue(key));
			}
		}
		return configs;
	}

    /**
     * Returns the map built at load time, or null before a successful load.
     */
    public synchronized static Map<String, String> getXgConfigs(){
        return toSendXgConfigs;
    }

	public static CharSequence getChannelId() {
		return XGInfo.getChannelId() ;
	}

	public static Object getAuthToken() {
		return XGInfo.getAuthToken();
	}

	public static String getXGAppId() {
		return XGInfo.getXGAppId();
	}

	public static String getXGDataUrl() {
		return XGInfo.getXGDataUrl();
	}

	public static Object getXGBuildNumber() {
		return XGInfo.getXGBuildNumber() ;
	}

	public static String getXGVersion() {
		return XGInfo.getXGVersion();
	}

	/**
	 * @return 获取策略下发服务器地址
	 */
	public static String getStrategyServerUrl(){
		// A missing or empty DataReportStrategyServerUrl property falls back to the built-in
		// default URL.
		String url = getValue(CONFIG_KEY_STRATEGY_SERVER_URL);

		if (TextUtils.isEmpty(url)) {
			url = DEFAULT_STRATEGY_SERVER_URL;
		}

		return url;
	}

    public static String getXgAdChannelId(){
        // Reads the value saved by saveXgAdChannelIdToLocal, so it survives a later config file
        // that omits the key; null if never saved.
        SharedPreferences preferences = context.getSharedPreferences("syverio", Context.MODE_PRIVATE);
        return preferences.getString(CONFIG_KEY_XG_AD_CHANNEL_ID,null);
    }

    private static void saveXgAdChannelIdToLocal(){
        String adChannelId = XGDataConfig.getValue(CONFIG_KEY_XG_AD_CHANNEL_ID);
        // An empty or absent value keeps any id saved earlier instead of overwriting it.
        if (!TextUtils.isEmpty(adChannelId)) {
            persistenceParam(CONFIG_KEY_XG_AD_CHANNEL_ID, adChannelId);
        }
	}

	private static void persistenceParam(String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences("syverio",Context.MODE_PRIVATE);
		Object storedValue = preferences.getString(key, null);
		// Skips the write when the stored string already equals the new value, avoiding a
		// synchronous commit on every load.
		if (storedValue!=null && storedValue.toString().equals(value)) {
			return;
		}
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Reads all "pxg" preferences, not the current file: a key persisted on an earlier launch is
	 * still returned after it is removed from sdk_config.properties.
	 */
	public static Map<String,String> getPersistenceConfigs(){
		HashMap<String, String> configs = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences("syverio",Context.MODE_PRIVATE);
		Map<String,?> values = preferences.getAll();
		Set<String> keys = values.keySet();
		for(String key : keys){
			if(key==null){
				continue;
			}
			
			if(key.toLowerCase().startsWith("pxg")){
				Object value = values.get(key);
				if(value!=null){
					configs.put(key, value.toString());
				}
			}
		}
		return configs;
	}

    /**
     * Filled only through addCommonAttributes; getCustomCommonAttributes hands out this same map,
     * so edits through it are seen by every caller.
     */
    private final static Map<String,String> customCommonAttributes = new HashMap<String,String>();
    public static Map<String,String> getCustomCommonAttributes() {
        return customCommonAttributes;
    }
    public static void addCommonAttributes(String key,String value){
        customCommonAttributes.put(key,value);
    }
}
