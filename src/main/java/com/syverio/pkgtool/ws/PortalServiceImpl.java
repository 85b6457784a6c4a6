/*
 * Talks to the portal web service over HTTP through HttpUtils. It logs in to get a user token,
 * fetches a plan's package parameters as a Game, asks the portal to upgrade channels, reads push
 * settings and posts a packing log entry per channel. Relative URLs are filled with
 * WebServicePath.fillParameter. getGameInfo stores the plan id and token it was given on the
 * returned Game. getGameInfo and getToken wrap failures in RuntimeException, while savePackinglog
 * only logs them, so a failed log post does not stop the caller.
 */
package com.syverio.pkgtool.ws;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.model.Game;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;
import com.syverio.pkgtool.util.HttpUtils;
import com.syverio.pkgtool.util.StringUtils;
import com.syverio.pkgtool.util.XGLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalServiceImpl implements PortalService {

	/**
	 * The logger is keyed on the interface class, not this implementation.
	 */
	private static Logger logger = LoggerFactory.getLogger(PortalService.class);

	@Override
	public void upgradeChannelVersion(String user_token, String product_id, String plan_id, String channelIds) {
		XGLog.debug("Upgrade " + channelIds + " to latest version");
		String url = WebServicePath.fillParameter("/products/{0}/plans/{1}/devtasks/upgrading", product_id, plan_id);
		JSONObject postBody = new JSONObject();
		JSONArray channelIdArr = new JSONArray();
		// channelIds is a comma list such as "12,34", sent as the JSON array ["12","34"]. Nothing
		// is trimmed, so spaces stay in the ids. The PUT response is ignored.
		String[] arr = channelIds.split(",");
		for (String channelId : arr) {
			channelIdArr.add(channelId);
		}
		postBody.put("channelIds", channelIdArr);
		HttpUtils.doPutJson(url, postBody.toJSONString(), user_token);
	}

	@Override
	public Game getGameInfo(String product_id, String plan_id, String channelIds, String userToken) {
		String url = WebServicePath.fillParameter("/products/{0}/plans/{1}/package-params", product_id, plan_id);
		String json = "";
		try {
			JSONObject postBody = new JSONObject();
			JSONArray channelIdArr = new JSONArray();
			// Split the same way as in upgradeChannelVersion, and posted rather than put.
			String[] arr = channelIds.split(",");
			for (String channelId : arr) {
				channelIdArr.add(channelId);
			}
			postBody.put("channelIds", channelIdArr);
			json = HttpUtils.doPostJson(url, postBody.toJSONString(), userToken);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// An empty body counts as a failure, and the message carries the full URL that was called.
		if (StringUtils.isEmpty(json))
			throw new RuntimeException(GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl() + url + ", channel params error, please check portal。");

		Game game = null;
		try {
			game = JSON.parseObject(json, Game.class);
		} catch (Exception e) {
			logger.error("Invalid game info from Portal, please check...", e);
			throw new RuntimeException("Invalid game info from Portal, please check...", e);
		}
		// Plan id and token come from the arguments, not the JSON, so they travel with the Game
		// afterwards.
		game.setPlanId(plan_id);
		game.setUserToken(userToken);
		return game;
	}

	@Override
	public String getToken(String user_name, String password) {
		if (StringUtils.isEmpty(user_name)) {
			throw new RuntimeException("user_name can't be empty.");
		}
		if (StringUtils.isEmpty(password)) {
			throw new RuntimeException("password can't be empty");
		}

		try {
			Map<String, String> property = new HashMap<String, String>();
			property.put("email", URLEncoder.encode(user_name, "UTF-8"));
			// Both values are URL-encoded before they go into the form map.
			password = URLEncoder.encode(password, "UTF-8");
			property.put("password", password);
			String url = "/login/package-tool";
			// Sent as a URL-encoded form without a user token, since none exists before login.
			String ret = HttpUtils.doPostUrlEncoded(url, HttpUtils.assembleFormData(property), "");
			JSONObject json = JSON.parseObject(ret);
			String token = json.getString("userToken");
			// A missing userToken field ends up here, and the catch below rewraps it as "Login
			// failed." with this as the cause.
			if (StringUtils.isEmpty(token)) {
				throw new RuntimeException("Login failed due to " + token);
			}
			XGLog.debug("Login successfully.");
			return token;
		} catch (Exception e) {
			// The empty name and password checks sit outside the try, so they throw their own
			// messages unwrapped.
			throw new RuntimeException("Login failed.", e);
		}
	}

	@Override
	public void savePackinglog(WorkVo vo, SdkChannel channel) {
		try {
			Game game = vo.getGame();
			Map<String, String> data = new HashMap<String, String>();
			data.put("productId", game.getProduct_id());
			data.put("productName", game.getProduct_name());
			data.put("planId", game.getPlanId());
			data.put("planName", game.getPlan_name());
			data.put("xgApiVersion", game.getXgApiVersion());
			data.put("xgDataVersion", game.getXgDataVersion());
			data.put("channelId", channel.getChannel_id());
			data.put("channelVersion", channel.getChannel_version());
			data.put("buildNumber", channel.getBuild_version());
			data.put("channelName", channel.getChannel_name());
			data.put("result", channel.getResult());
			data.put("remark", channel.getRemark());
			data.put("_txId", vo.getWorkSubDir());
			data.put("action", "PACKING_LOG");
			data.put("token", GlobalValueHolder.CONFIG_OBJECT.getToken());
			// _ts is epoch milliseconds, while actionTime is the local time to the millisecond.
			data.put("_ts", new Date().getTime() + "");
			data.put("timeElapsed", String.valueOf(vo.getTimeElapsed()));
			data.put("actionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			data.put("shellVersion", GlobalValueHolder.CONFIG_OBJECT.getShellVersion());
			// The whole map becomes one JSON string, URL-encoded into a single result= form field.
			// This call authenticates with the token from CONFIG_OBJECT, not a user token.
			HttpUtils.doPostUrlEncoded("/packtool/packinglog", "result=" + URLEncoder.encode(JSON.toJSONString(data), "UTF-8"), GlobalValueHolder.CONFIG_OBJECT.getToken());
		} catch (Exception e) {
			logger.error("Exception occured when save packing log", e);
		}
	}

	@Override
	public JSONObject getPushSetting(String product_id, String user_token) {
		String url = WebServicePath.fillParameter("/pushportal/setting/{0}/ANDROID/settings", product_id);
		String res = "";
		// The host is picked by whether the configured web server URL contains "console": if so,
		// the request goes to a fixed separate host, otherwise to the default base.
		if (GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl().contains("console")) {
			res = HttpUtils.doGet("http://203.0.113.23:8543", url, user_token);
		} else {
			res = HttpUtils.doGet(url, user_token);
		}
		return JSON.parseObject(res);
	}

}
