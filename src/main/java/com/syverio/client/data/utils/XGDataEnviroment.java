/*
 * Collects device and app facts into static fields that the getters return. init caches the
 * package name, version name and code, screen size, a persisted random UUID and a serial string.
 * initDeviceInfo, called separately, fills the device id from XGInfo and the Android ID. Each
 * private helper catches its own failure and returns null or "unknown", so one unreadable value
 * does not stop the rest. Time zone and country are read lazily on first request.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class XGDataEnviroment {
	/**
	 * Starts as an empty string, so getDeviceId and getXGDeviceId return "" rather than null
	 * before initDeviceInfo runs.
	 */
	private static String deviceId = "";
	private static String uuid;
	private static String screenSize;
	private static String appVersion;
	private static String appVersionCode;
	private static String packageName;
	private static String androidId;
	private static String advertisingId;
	private static Context context;
	private static boolean advertisingIdinited;
	private static String serial;

	private static String clientTimeZoneId;
	private static String clientCountry;

	public static void init(Context context) {
		try{
			// Stored first so it is set even if a later step throws.
			XGDataEnviroment.context = context;

			packageName = _getPackageName(context);
			appVersion = _getAppVersion(context);
			appVersionCode = _getAppVersionCode(context);

			screenSize = _getScreenSize(context);

			uuid = _getUUID(context);
			serial = _getSerial(context);
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
	}

	public static void initDeviceInfo(Context context) {

		try {
			// 先确认 XGInfo 提供 setXGDeviceId(Context)，不存在时走异常分支
			XGInfo.class.getMethod("setXGDeviceId", Context.class);
			XGInfo.setXGDeviceId(context);
		} catch (Exception e) {
			XGLog.w(e.getMessage());
		}

		// Runs even when the setter check or call failed, so deviceId takes whatever XGInfo
		// currently holds.
		deviceId = XGInfo.getXGDeviceId();
		androidId = _getAndoridId(context);
	}

	public static String getClientTimeZoneId() {
		// Cached on first call: if the default time zone later changes, say from "Europe/Paris" to
		// "UTC", this still returns the first ID.
		if(clientTimeZoneId==null){
			clientTimeZoneId = TimeZone.getDefault().getID();
		}
		return clientTimeZoneId;
	}

	public static String getClientCountry() {
		if(clientCountry==null){
			// Locale.getCountry gives "" when the default locale has no country, and that empty
			// string is cached like any other.
			clientCountry = Locale.getDefault().getCountry();
		}
		return clientCountry;
	}

	private static String _getScreenSize(Context context) {
		String  result = null;
		try{
			DisplayMetrics dm = new DisplayMetrics();
			// The new instance is replaced by the resources' metrics; the result reads like
			// "1080*1920", width first.
			dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			result = String.valueOf(screenWidth)+"*"+String.valueOf(screenHeight);
		}catch (Exception e){
			XGLog.w(e.getMessage());
		}
		return  result;
	}

	private static String _getAndoridId(Context context) {
		String result = null;
		try{
			result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getAppVersion(Context context) {
		String result = null;
		try{
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getAppVersionCode(Context context) {
		String result = null;
		try{
			result = String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getPackageName(Context context) {
		String result = null;
		try{
			result = context.getPackageName();
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getUUID(Context context) {
		String result = null;
		try{
			// Shares the "syverio" preferences file with XGDataConfig; the first run generates and
			// commits a random UUID, and later runs return the stored one until app data is
			// cleared.
			SharedPreferences preferences = context.getSharedPreferences("syverio",Context.MODE_PRIVATE);
			result = preferences.getString("UUID", null);
			if(result==null){
				result = UUID.randomUUID().toString();
				Editor editor = preferences.edit();
				editor.putString("UUID", result);
				editor.commit();
			}
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getMac(Context context) {
		String result = null;
		try{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifi!=null){
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null){
					if (!TextUtils.isEmpty(info.getMacAddress())){
						result = info.getMacAddress();
					}
				}
			}
			try {
				// A wifi address equal to this fixed string is treated as unavailable and returned
				// as null.
				if("02:00:00:00:00:00".equals(result)) {
					result = null;
				}
			}catch (Exception e) {
				result = null;
			}
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getImei(Context context) {
		String result = null;
		try{
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				String imei;
				imei = manager.getDeviceId();
				// Two fixed strings and an empty or null id are rejected, leaving the result null.
				if(!"012345678912345".equals(imei)){
					if(!"000000000000000".equals(imei)){
						if(!TextUtils.isEmpty(imei)){
							result = imei;
						}
					}
				}
			}
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return result;
	}

	private static String _getSerial(Context context) {
		// The "1-" or "2-" prefix records which path produced the value, e.g. "1-" + Build.SERIAL
		// on API 9 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 9
			try{
					return "1-" + android.os.Build.SERIAL;
			}catch(Exception e){
				XGLog.w(e.getMessage());
				return "unknown";
			}
		}

		// 低版本通过反射读取 ro.serialno，失败时为 unknown
		String result = "unknown";
		try {
			String serial = null;
			final String SERIAL_KEY = "ro.serialno";

			Class<?> cl = Class.forName("android.os.Build");
			Class<?>[] paramTypes = {Class.forName("java.lang.String")};
			// getDeclaredMethod can return a non-public method, which is why access is forced
			// before invoke.
			Method get = cl.getDeclaredMethod("getString", paramTypes);
			if (!get.isAccessible()) {
				get.setAccessible(true);
			}
			Build build = new Build();

			// A null lookup result still yields "2-null"; any reflection failure leaves "unknown".
			serial = (String) get.invoke(build, SERIAL_KEY);

			result = "2-" + serial;
		} catch (Exception e) {
		}
		return result;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getUUID() {
		return uuid;
	}

	public static String getScreenSize() {
		return screenSize;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getAppVersionCode() {
		return appVersionCode;
	}

	public static String getPackageName() {
		return packageName;
	}


	public static String getAdvertisingId() {
		return advertisingId;
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static String getXGDeviceId() {
		return deviceId;
	}

	/**
	 * Returned as Object though it holds a String or null.
	 */
	public static Object getSerial() {
		return serial;
	}

}
