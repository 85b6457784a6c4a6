/*
 * Converts social-network user records into org.json objects. getFriends builds a JSONArray by
 * turning each SocialUserInfo into a profile object through getUserProfile, keeping input order.
 */
package com.syverio.client.utils;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.SocialUserInfo;

public class ParamsPraseUtils {

	public static JSONArray getFriends(SocialUserInfo[] socialUserInfos) {
		JSONArray friendArray = new JSONArray();

		// A null array throws NullPointerException; an empty one yields an empty JSONArray.
		for (int i = 0; i < socialUserInfos.length; i++) {
			friendArray.put(getUserProfile(socialUserInfos[i]));
		}
		return friendArray;
	}

	public static JSONObject getUserProfile(SocialUserInfo socialUserInfo) {

		JSONObject jsUserProfile = new JSONObject();

		// On a JSONException the fields already put are kept and the partly filled object is still
		// returned.
		try {
			jsUserProfile.put("name", socialUserInfo.name);
			jsUserProfile.put("userID", socialUserInfo.userID);
			jsUserProfile.put("email", socialUserInfo.email);
			jsUserProfile.put("birthday", socialUserInfo.birthday);
			jsUserProfile.put("avatarImageURL", socialUserInfo.avatarImageURL);

		} catch (JSONException e) {
			XGLog.w("getUserProfile failed, SocialUserInfo is error."
					+ "Exception is " + e.getMessage());
		}

		return jsUserProfile;
	}
}
