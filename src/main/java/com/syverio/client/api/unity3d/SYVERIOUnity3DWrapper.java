/*
 * Bridges calls from Unity scripts to the SYVERIO singleton, turning the JSON strings and plain
 * values Unity can pass into SDK entity objects and supplying one shared SYVERIOUnity3DCallBack
 * for results. Construction sets the game engine to UNITY3D, loads an IUnity3DAdapter by
 * reflection and builds the callback around that adapter. Every Activity used here comes from that
 * adapter through getCurrentActivity. Many methods post their SDK call to that Activity's UI
 * thread with runOnUiThread, while event-reporting and query methods call the SDK directly on the
 * caller's thread. JSON parse failures fall back to default-constructed entities instead of
 * stopping the call.
 */
package com.syverio.client.api.unity3d;

import android.app.Activity;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.AchivementInfo;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.InviteInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RequestChallengeInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity平台对接SDK适配器
 * 
 */
public class SYVERIOUnity3DWrapper {
	/**
	 * Fully qualified name that loadAdapter resolves with Class.forName. The class must be on the
	 * classpath, must have a no-arg constructor that newInstance can call, and must implement
	 * IUnity3DAdapter, or loading ends in the catch block.
	 */
	public static final String UNITY3D_ADAPTER_CLASS = "com.syverio.client.api.unity3d.SYVERIOUnity3DAdapter";
	/**
	 * Assigned once, in the constructor through loadAdapter. It stays null when loading fails, and
	 * then getCurrentActivity returns null for the life of this object.
	 */
	private IUnity3DAdapter adapter;
	/**
	 * Created lazily by getInstance and then reused by every later getInstance call.
	 */
	private static SYVERIOUnity3DWrapper sInstance;

	/** activity为空的错误MSG */
	private static final String ACTIVITY_NULL_ERROR_MSG = "activity为空";
	/**
	 * A single callback object that is handed to every SDK call in this class that takes one, so
	 * all results from the SDK reach Unity through the same object.
	 */
	private SYVERIOUnity3DCallBack unity3dCallBack;

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static SYVERIOUnity3DWrapper getInstance() {
		// Double-checked creation: the outer test skips locking once an instance exists, and the
		// inner test, made while holding the class lock, stops two threads that both saw null from
		// each building a wrapper.
		if (sInstance == null) {
			synchronized (SYVERIOUnity3DWrapper.class) {
				if (sInstance == null) {
					sInstance = new SYVERIOUnity3DWrapper();
				}
			}
		}
		return sInstance;
	}

	// 获取当前运行的Activity
	private Activity getCurrentActivity() {
		// Falls back to null when no adapter was loaded. Methods that test this value log
		// ACTIVITY_NULL_ERROR_MSG and return early instead of calling the SDK.
		Activity activity = null;
		if (adapter != null) {
			activity = adapter.getCurrentActivity();
		}
		return activity;
	}

	public SYVERIOUnity3DWrapper() {
		// Order matters here: the callback is built after loadAdapter so that it receives the
		// loaded adapter. Building it first would pass null to the callback even when the adapter
		// class exists.
		XGInfo.setGameEngine(XGInfo.GAME_ENGINE.UNITY3D);
		// 创建统一的适配器
		loadAdapter();

		// 设置SDK回调
		unity3dCallBack = new SYVERIOUnity3DCallBack(adapter);
	}

	/**
	 * 创建Adapter
	 */
	private void loadAdapter() {
		try {
			// Any failure here, such as a missing class, no usable no-arg constructor or a failed
			// cast, is caught and only logged. The constructor still finishes, with adapter left
			// null.
			Class<?> clazz = Class.forName(UNITY3D_ADAPTER_CLASS);
			adapter = (IUnity3DAdapter) clazz.newInstance();
		} catch (Exception ex) {
			XGLog.e("can not find class " + UNITY3D_ADAPTER_CLASS);
		}
	}

	/**
	 * Builds the JSONObject and lets AchivementInfo.parseJson fill the object. Malformed text, for
	 * example "{", throws JSONException, which is logged and replaced by an empty new
	 * AchivementInfo(), so the failure path never returns null.
	 */
	private AchivementInfo toAchivementInfo(String jsonAchivementInfo) {
		AchivementInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonAchivementInfo);
			info = AchivementInfo.parseJson(jsonObject);
		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
			info = new AchivementInfo();
		}
		return info;
	}

	/**
	 * Same parse-or-default pattern as toAchivementInfo: malformed JSON gives an empty InviteInfo,
	 * which invite still sends to the SDK.
	 */
	private InviteInfo toInviteInfo(String jsonInviteInfo) {
		InviteInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonInviteInfo);
			info = InviteInfo.parseJson(jsonObject);
		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
			info = new InviteInfo();
		}
		return info;
	}

	/**
	 * Same parse-or-default pattern: a JSONException yields an empty RequestChallengeInfo rather
	 * than null.
	 */
	private RequestChallengeInfo toRequestChallengeInfo(String jsonInfo) {
		RequestChallengeInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonInfo);
			info = RequestChallengeInfo.parseJson(jsonObject);
		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
			info = new RequestChallengeInfo();
		}
		return info;
	}

	/**
	 * Shared by openXgShare, xgShare and xgShareViaChannel. Malformed JSON gives an empty
	 * ShareInfo, so a share request is still made.
	 */
	private ShareInfo toShareInfo(String jsonShareInfo) {
		ShareInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonShareInfo);
			info = ShareInfo.parseJson(jsonObject);
		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
			info = new ShareInfo();
		}
		return info;
	}

	/**
	 * 设置全局属性
	 * @param key
	 * @param value
	 */
	public void addCommonAttribute(String key, String value) {
		// Plain pass-through on the caller's thread. It needs no Activity, so it works even when
		// the adapter failed to load.
		SYVERIO.getInstance().addCommonAttribute(key, value);
	}

	/**
	 * 
	 * @param year
	 * @param month
	 * @param date
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 * @param intervalInterval
	 * @param limitTimes
	 * @param timeUnit
	 */
	public void addLocalNotification(final int year, final int month, final int date, final int hourOfDay, final int minute, final int second, final int intervalInterval, final int limitTimes, final int timeUnit) {
		// The nine date and time integers are forwarded unchanged. No range or calendar checks are
		// made here.
		XGLog.d("unity call addLocalNotification.............");
		// Without an Activity there is no UI thread to post to, so the request is dropped after
		// logging.
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// runOnUiThread runs the action at once when already on the UI thread and otherwise queues
		// it, so the SDK call may happen after this method has returned. The parameters are final
		// so the Runnable can capture them.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().addLocalNotification(year, month, date, hourOfDay, minute, second, intervalInterval, limitTimes, timeUnit);
			}
		});
	}

	/**
	 * 绑定联运帐户
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void bindAccount(final String customParams) {

		// Null check before posting; the same guard appears in every method that has an
		// ACTIVITY_NULL_ERROR_MSG branch.
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Activity is fetched again inside run(), so the SDK receives whatever the
				// adapter reports when the Runnable executes, not necessarily the Activity checked
				// above.
				SYVERIO.getInstance().bindAccount(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param jsonBindMobileInfo
	 *            {@link BindMobileInfo}
	 * @param captcha
	 *            验证码
	 */
	public void bindMobile(String jsonBindMobileInfo, final String captcha) {
		XGLog.d("unity call bindMobile.............");
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// Parsing happens on the calling thread before posting. Only the finished BindMobileInfo
		// and the captcha string are captured by the Runnable.
		final BindMobileInfo bindMobileInfo = this.toBindMobileInfo(jsonBindMobileInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().bindMobile(bindMobileInfo, captcha, unity3dCallBack);
			}
		});
	}

	/**
	 * 回调扩展方法
	 * 
	 * @param action
	 *            扩展方法的常量标识
	 * @param params
	 *            方法的参数
	 * @param customParams
	 *            自定义参数
	 * @return 方法的扩展返回
	 */
	public Object callXGMethod(String action, Object params, String customParams) {
		// Synchronous: the SDK's return value goes straight back to Unity, and the call runs on
		// the caller's thread with the shared callback attached.
		return SYVERIO.getInstance().callXGMethod(action, params, unity3dCallBack, customParams);
	}

	/**
	 * 渠道礼包兑换
	 * 
	 * @param uid
	 *            用户标识
	 * @param roleId
	 *            角色ID
	 * @param zoneId
	 *            区ID
	 * @param serverId
	 *            服务器ID
	 * @param giftCode
	 *            礼包码
	 */
	public void exchangeGiftCode(final String uid, final String roleId, final String zoneId, final String serverId, final String giftCode) {
		// Gift-code exchange is posted to the UI thread. The result comes back through the shared
		// callback, not as a return value.
		XGLog.d("unity call exchangeGiftCode.............");		
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().exchangeGiftCode(uid, roleId, zoneId, serverId, giftCode, unity3dCallBack);
			}
		});
	}

	public void exit(final String customParams) {
		// The shared callback is passed to exit, so the exit result reaches Unity through the same
		// object as the other results.
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().exit(getCurrentActivity(), unity3dCallBack, customParams);
			}
		});
	}
	/**
	 * 
	 * @param eventName
	 * @param parameter
	 */
	public void fbLogEvent(String eventName, String parameter) {
		XGLog.d("unity call fbLogEvent.............");
		// No Activity or thread switch: the event name and parameter string go to the SDK as
		// given.
		SYVERIO.getInstance().fbLogEvent(eventName, parameter);
	}
	
	/**
	 * 
	 * @param purchaseAmount
	 * @param currencyUnit
	 */
	public void fbLogPurchase(double purchaseAmount, String currencyUnit) {
		XGLog.d("unity call fbLogPurchase.............");
		// The amount stays a double and the currency unit stays a string; nothing is converted
		// here.
		SYVERIO.getInstance().fbLogPurchase(purchaseAmount, currencyUnit);
	}
	
	/**
	 * 
	 * @param levelNo
	 * @param priceUnit
	 */
	public void fbLoggerLevel(int levelNo, String priceUnit)
	{
		XGLog.d("unity call fbLoggerLevel.............");
		// Forwarded on the caller's thread without an Activity check.
		SYVERIO.getInstance().fbLoggerLevel(levelNo, priceUnit);
	}
	
	/**
	 * 
	 * @param guideId
	 */
	public void fbLoggerTutorial(String guideId)
	{
		XGLog.d("unity call fbLoggerTutorial.............");
		// Forwarded on the caller's thread without an Activity check.
		SYVERIO.getInstance().fbLoggerTutorial(guideId);
	}
	/**
	 * 获取绑定信息
	 * 
	 * @param callbackId
	 */
	public void getBindInfo(String callbackId) {
		XGLog.d("unity call getBindInfo.............");
		// callbackId goes to the SDK unchanged, together with the shared callback. The answer
		// arrives later through that callback, not as a return value.
		SYVERIO.getInstance().getBindInfo(callbackId, unity3dCallBack);
	}

	/**
	 * 获取绑定信息 - 通过手机号
	 * 
	 * @param callbackId
	 */
	public void getBindInfoByMobile(String callbackId) {
		XGLog.d("unity call getBindInfoByMobile.............");
		// Same shape as getBindInfo: the id and the shared callback are forwarded on the caller's
		// thread.
		SYVERIO.getInstance().getBindInfoByMobile(callbackId, unity3dCallBack);
	}

	/**
	 * 获取绑定信息 - 通过uid
	 * 
	 * @param callbackId
	 */
	public void getBindInfoByUid(String callbackId) {
		XGLog.d("unity call getBindInfoByUid.............");
		// Same shape as getBindInfo, forwarded on the caller's thread.
		SYVERIO.getInstance().getBindInfoByUid(callbackId, unity3dCallBack);
	}

	/**
	 * 获取渠道号
	 * 
	 */
	public String getChannelId() {
		// Returns the SDK value directly to Unity on the caller's thread.
		return SYVERIO.getInstance().getChannelId();
	}

	/**
	 * 获取当前的服务器授权令牌
	 * 
	 * @return
	 */
	public String getToken() {
		// Returns the SDK's current token synchronously; nothing is cached in this class.
		XGLog.d("unity call getToken.............");
		return SYVERIO.getInstance().getToken();
	}

	/**
	 * 获取用户登录状态
	 * 
	 * @return
	 */
	public String getUserState() {
		// The SDK value is passed through String.valueOf, so Unity always receives text.
		return String.valueOf(SYVERIO.getInstance().getUserState());
	}

	/**
	 * 是否有打包渠道
	 * 
	 * @return
	 */
	public String hasPackedChannel() {
		// The boolean is mapped to the literal strings "true" or "false", the form returned to
		// Unity.
		return SYVERIO.getInstance().hasPackedChannel() ? "true" : "false";
	}

	/**
	 * 初始化推流地址
	 * 
	 * @param xgLiveRtmpUrl
	 *            RTMP地址
	 */
	public void initXgLiveRtmpUrl(final String xgLiveRtmpUrl, final int xgLiveCachedIndex) {
		// Requires a loaded adapter with a current Activity, because the result of
		// getCurrentActivity is dereferenced here without a null test. The Activity is read again
		// inside run() for the SDK call.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().initXgLiveRtmpUrl(getCurrentActivity(), xgLiveRtmpUrl, xgLiveCachedIndex, unity3dCallBack);
			}
		});
	}

	/**
	 * 邀请
	 * 
	 * @param jsonInviteInfo
	 *            Json封装的(@link InviteInfo)
	 */
	public void invite(String jsonInviteInfo) {
		// Converts the JSON before posting, so a malformed string still produces a call with an
		// empty InviteInfo.
		final InviteInfo inviteInfo = this.toInviteInfo(jsonInviteInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().invite(inviteInfo, unity3dCallBack);
			}
		});
	}

	/**
	 * 当前平台是否实现了该扩展方法
	 * 
	 * @param action
	 *            扩展方法的常量标识
	 * @return
	 */
	public boolean isMethodSupport(String action) {
		// Synchronous query forwarded on the caller's thread; action uses the same identifiers as
		// callXGMethod.
		return SYVERIO.getInstance().isMethodSupport(action);
	}

	/**
	 * 切换到登录界面
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void login(final String customParams) {
		// Guarded like the other account methods, and the Activity is re-read inside run() when
		// the login call executes.
		XGLog.i("SYVERIO Android login");
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().login(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * 登出
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void logout(final String customParams) {
		// Same guard-then-post pattern as login.
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().logout(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * 关闭公告界面
	 */
	public void onCloseAnnouncement() {
		// Forwarded on the caller's thread without an Activity.
		SYVERIO.getInstance().onCloseAnnouncement();
	}

	/**
	 * 
	 * 创建角色时集成的回调方法
	 * 
	 * @param jsonRoleInfo
	 *            {@link RoleInfo}
	 */
	public void onCreateRole(String jsonRoleInfo) {
		// Runs on the caller's thread. A malformed role JSON still reports the event, with the
		// empty RoleInfo that toRoleInfo returns on failure.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onCreateRole(roleInfo);
	}

	/**
	 * 角色进入游戏时调用
	 * 
	 * @param jsonRoleInfo
	 *            {@link RoleInfo}
	 */
	public void onEnterGame(String jsonRoleInfo) {
		// Same role conversion as onCreateRole, then a direct SDK call.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onEnterGame(roleInfo);
	}

	/**
	 * 
	 * @param jsonRoleInfo
	 *            {@link RoleInfo}
	 */
	public void onEvent(String jsonRoleInfo, String eventId, String eventName, int intProperty, String jsonPropertiesInfo) {
		// The properties are optional. A null or empty jsonPropertiesInfo skips parsing and leaves
		// json null; malformed text such as "{bad" is logged and also gives null. In both cases
		// the event is still sent, just without properties.
		JSONObject json = null;
		if (!TextUtils.isEmpty(jsonPropertiesInfo)) {
			try {
				json = new JSONObject(jsonPropertiesInfo);
			} catch (JSONException e) {
				XGLog.e("parse json failed", e);
				json = null;
			}
		}
		// Role parsing happens after the properties and never stops the event, because toRoleInfo
		// falls back to an empty RoleInfo.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onEvent(roleInfo, eventId, eventName, intProperty, json);
	}

	/**
	 * 加载配置文件
	 */
	public void onGameLoadConfig() {
		// Forwarded on the caller's thread without an Activity.
		SYVERIO.getInstance().onGameLoadConfig();
	}

	/**
	 * 资源加载
	 */
	public void onGameLoadResource() {
		// Forwarded on the caller's thread without an Activity.
		SYVERIO.getInstance().onGameLoadResource();
	}

	/**
	 * 当进入一个副本、关卡或任务时调用
	 * 
	 * @param jsonRoleInfo
	 * @param level
	 * @param factionId
	 * @param participantCnt
	 * @param count
	 * @param missionName
	 */
	public void onMissionBegin(String jsonRoleInfo, String level, String factionId, int participantCnt, int count, String missionName) {
		// Level and faction stay strings while participantCnt and count stay ints; all are
		// forwarded unchanged after the role is parsed.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onMissionBegin(roleInfo, level, factionId, participantCnt, count, missionName);
	}

	/**
	 * 当角色在副本、关卡或任务中失败时调用
	 * 
	 * @param jsonRoleInfo
	 * @param level
	 * @param factionId
	 * @param participantCnt
	 * @param count
	 * @param missionName
	 */
	public void onMissionFail(String jsonRoleInfo, String level, String factionId, int participantCnt, int count, String missionName) {
		// Same argument handling as onMissionBegin.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onMissionFail(roleInfo, level, factionId, participantCnt, count, missionName);
	}

	/**
	 * 当角色在副本、关卡或任务中成功时调用
	 * 
	 * @param jsonRoleInfo
	 * @param level
	 * @param factionId
	 * @param participantCnt
	 * @param count
	 * @param missionName
	 */
	public void onMissionSuccess(String jsonRoleInfo, String level, String factionId, int participantCnt, int count, String missionName) {
		// Same argument handling as onMissionBegin.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onMissionSuccess(roleInfo, level, factionId, participantCnt, count, missionName);
	}

	/**
	 * 新手任务 达到目标
	 * 
	 * @param jsonRoleInfo
	 */
	public void onNewUserMission(String jsonRoleInfo) {
		// Role parsed with the empty-RoleInfo fallback, then reported directly.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onNewUserMission(roleInfo);
	}

	/**
	 * 打开公告界面
	 */
	public void onOpenAnnouncement() {
		// Forwarded on the caller's thread without an Activity.
		SYVERIO.getInstance().onOpenAnnouncement();
	}

	/**
	 * 支付完成
	 * 
	 * @param jsonPayInfo
	 */
	public void onPayFinish(String jsonPayInfo) {
		XGLog.d("unity call onPayFinish.............");
		// Reporting only: unlike pay, this neither checks for an Activity nor tests the parsed
		// PayInfo for null.
		PayInfo payInfo = this.toPayInfo(jsonPayInfo);
		SYVERIO.getInstance().onPayFinish(payInfo);
	}

	/**
	 * 私有点卡激活
	 * 
	 * @param jsonRoleInfo
	 *            角色信息
	 * @param strategyId
	 *            策略
	 * @param mediaId
	 *            账号
	 * @param code
	 *            激活码
	 * @param count
	 *            数量
	 */
	public void onPrivateFunCodeUse(String jsonRoleInfo, String strategyId, String mediaId, String code, String count) {
		// count and the codes arrive as strings and are forwarded as strings; nothing is converted
		// to a number here.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onPrivateFunCodeUse(roleInfo, strategyId, mediaId, code, count);
	}

	/**
	 * 公有点卡激活
	 * 
	 * @param jsonRoleInfo
	 *            角色信息
	 * @param code
	 *            激活码
	 * @param orderId
	 *            订单号
	 * @param count
	 *            数量
	 * @param roleLevelBefore
	 *            激活前角色等级
	 */
	public void onPublicFunCodeUse(String jsonRoleInfo, String code, String orderId, String count, String roleLevelBefore) {
		// Same string-only forwarding as onPrivateFunCodeUse, including roleLevelBefore.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onPublicFunCodeUse(roleInfo, code, orderId, count, roleLevelBefore);
	}

	/**
	 * 角色升级
	 * 
	 * @param jsonRoleInfo
	 */
	public void onRoleLevelup(String jsonRoleInfo) {
		// Role parsed with the empty-RoleInfo fallback, then reported directly.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onRoleLevelup(roleInfo);
	}

	/**
	 * 虚拟币消耗
	 * 
	 * @param jsonRoleInfo
	 * @param virtualCurrencyAmount
	 * @param inGameCurrencyName
	 * @param inGameCurrencyAmount
	 * @param itemName
	 * @param itemCount
	 * @param remark
	 */
	public void onVirtualCurrencyConsume(String jsonRoleInfo, int virtualCurrencyAmount, String inGameCurrencyName,
			int inGameCurrencyAmount, String itemName, int itemCount, String remark) {
		// The amounts and item count stay ints and are passed in the same order they arrive.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onVirtualCurrencyConsume(roleInfo, virtualCurrencyAmount, inGameCurrencyName, inGameCurrencyAmount,
				itemName, itemCount, remark);
	}

	/**
	 * 虚拟币购买
	 * 
	 * @param jsonRoleInfo
	 * @param inGameCurrencyAmount
	 * @param inGameCurrencyType
	 * @param itemCount
	 * @param remark
	 */
	public void onVirtualCurrencyPurchase(String jsonRoleInfo, int inGameCurrencyAmount, String inGameCurrencyType, int itemCount, String remark) {
		// Forwarded on the caller's thread after role parsing.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onVirtualCurrencyPurchase(roleInfo, inGameCurrencyAmount, inGameCurrencyType, itemCount, remark);
	}

	/**
	 * 虚拟币奖励
	 * 
	 * @param jsonRoleInfo
	 * @param inGameCurrencyAmount
	 * @param inGameCurrencyType
	 * @param itemCount
	 * @param mark
	 * @param eventValue
	 * @param itemName
	 */
	public void onVirtualCurrencyReward(String jsonRoleInfo, int inGameCurrencyAmount, String inGameCurrencyType, int itemCount, String mark,
			String eventValue, String itemName) {
		// Forwarded on the caller's thread after role parsing; mark and eventValue pass through as
		// strings.
		RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		SYVERIO.getInstance().onVirtualCurrencyReward(roleInfo, inGameCurrencyAmount, inGameCurrencyType, itemCount, mark, eventValue,
				itemName);
	}

	/**
	 * 显示公告
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void openAnnounce(final String customParams) {
		// Requires a current Activity: the result of getCurrentActivity is dereferenced without a
		// null test before posting.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().openAnnounce(getCurrentActivity(), unity3dCallBack, customParams);
			}
		});
	}

	/**
	 * 打开用户中心
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void openUserCenter(final String customParams) {
		// Guarded like login; the Activity is read again inside run().
		if (this.getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().openUserCenter(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * 作用描述：通过url打开网页
	 */
	public void openWebActivity(String param1, String param2, String param3, String param4, String param5) {
		XGLog.d("unity call openWebActivity.............");
		// Runs on the caller's thread and passes the current Activity directly, which is null when
		// the adapter failed to load.
		SYVERIO.getInstance().openWebActivity(getCurrentActivity(), param1, param2, param3, param4, param5);
	}

	/**
	 * 打开问卷调查图片显示控件
	 * 
	 */
	public void openXgQuestionnaire(final int questionnaireXLeftPercent, final int questionnaireYBottomPercent, final String extJsonParams) {
		// Requires a current Activity for the post. The percentages are forwarded as given, with
		// no range check here.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().openXgQuestionnaire(getCurrentActivity(), questionnaireXLeftPercent, questionnaireYBottomPercent,
						extJsonParams);
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param jsonShareInfo
	 *            Json封装的(@link ShareInfo)
	 */
	public void openXgShare(String jsonShareInfo) {
		XGLog.d("unity call openXgShare.............");
		ShareInfo info = this.toShareInfo(jsonShareInfo);
		// Runs on the caller's thread, passing the current Activity and the shared callback.
		SYVERIO.getInstance().openXgShare(this.getCurrentActivity(), info, unity3dCallBack);
	}

	/**
	 * 支付
	 * 
	 * @param jsonPayInfo
	 *            Json封装的支付对象(@link PayInfo)
	 */
	public void pay(final String jsonPayInfo) {
		// The Activity is checked before parsing, so with no Activity the JSON is never parsed and
		// no failure callback is sent.
		if (this.getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// json转对象
		final PayInfo payInfo = this.toPayInfo(jsonPayInfo);
		// toPayInfo's own failure path returns a new PayInfo, so this branch runs only when
		// PayInfo.parseJson returns null. It then reports failure through the shared callback with
		// code 2000 and an empty PayInfo instead of calling the SDK.
		if (payInfo == null) {
			PayResult payResult = new PayResult(2000, "convert payinfo from json failed", "");
			unity3dCallBack.onPayFail(new PayInfo(), payResult);
			return;
		}
		// payInfo is final and captured by the Runnable, while the Activity for the SDK call is
		// re-read when run() executes.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().pay(getCurrentActivity(), payInfo, unity3dCallBack);
			}
		});
	}

	/**
	 * 刷新问卷调查
	 * 
	 */
	public void refreshQuestionnaire(String jsonRoleInfo, final String missionId, final String missionName, final String extJsonParams) {

		// Role conversion happens on the calling thread; the mission fields and extJsonParams are
		// captured as given.
		final RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().refreshQuestionnaire(roleInfo, missionId, missionName, extJsonParams);
			}
		});
	}

	/**
	 * 刷新问卷调查
	 * 
	 * @param jsonRoleInfo
	 * @param jsonQuestInfo
	 */
	public void refreshQuestionnaireByQuestInfo(String jsonRoleInfo, String jsonQuestInfo) {
		final RoleInfo roleInfo = this.toRoleInfo(jsonRoleInfo);
		// Both conversions fall back to empty objects, so a refresh is posted even when either
		// JSON string is malformed.
		final QuestInfo questInfo = this.toQuestInfo(jsonQuestInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().refreshQuestionnaireByQuestInfo(roleInfo, questInfo);
			}
		});
	}

	/**
	 * 释放资源
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void releaseResource(final String customParams) {
		// Guard-then-post like logout; the Activity is re-read inside run().
		if (this.getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().releaseResource(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * 请求挑战
	 * 
	 * @param jsonRequestChallengeInfo
	 *            Json封装的(@link RequestChallengeInfo)
	 */
	public void requestChallenge(String jsonRequestChallengeInfo) {
		// Parsed before posting, with an empty RequestChallengeInfo on malformed JSON.
		final RequestChallengeInfo info = this.toRequestChallengeInfo(jsonRequestChallengeInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().requestChallenge(info, unity3dCallBack);
			}
		});
	}

	/**
	 * 根据传进了的手机号，发送验证码，用于手机号绑定
	 * 
	 * @param jsonBindMobileInfo
	 *            {@link BindMobileInfo}
	 */
	public void sendCaptcha(String jsonBindMobileInfo) {
		XGLog.d("unity call sendCaptcha.............");
		if (this.getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// Uses the same conversion as bindMobile, so malformed JSON gives an empty BindMobileInfo,
		// and the captcha request is still made.
		final BindMobileInfo bindMobileInfo = this.toBindMobileInfo(jsonBindMobileInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().sendCaptcha(bindMobileInfo, unity3dCallBack);
			}
		});
	}

	/**
	 * 设置回调
	 * 
	 */
	public void setCallback() {
		// 登陆回调
		SYVERIO.getInstance().setUserCallBack(unity3dCallBack);
		// 消息回调
		SYVERIO.getInstance().setXGMessageCallBack(unity3dCallBack);
		// Generic回调
		SYVERIO.getInstance().setXgGenericCallBack(unity3dCallBack);
		// 问卷调查回调
		SYVERIO.getInstance().initQuestionnaire(getCurrentActivity(), unity3dCallBack);
	}

	/**
	 * 设置运行时配置修改
	 * 
	 * @param jsonParam
	 *            json参数
	 */
	public void setConfigProperties(String jsonParam) {
		XGLog.d("unity call setConfigProperties.............");
		// The JSON stays a raw string here; any parsing is left to the SDK.
		SYVERIO.getInstance().setConfigProperties(jsonParam);
	}

	/**
	 * 设置消息推送的勿扰模式
	 * 
	 * @param fromHour开始时间小时
	 * @param fromMinute开始时间分钟
	 * @param toHour结束时间小时
	 * @param toMinute结束时间分钟
	 */
	public void setNoDisturbMode(final int fromHour, final int fromMinute, final int toHour, final int toMinute) {
		XGLog.d("unity call setNoDisturbMode.............");
		// Hours and minutes are forwarded unchanged on the UI thread, with no range checks here.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().setNoDisturbMode(fromHour, fromMinute, toHour, toMinute);
			}
		});
	}

	/**
	 * 设置是否在前台显示通知
	 * 
	 * @param bEnable
	 */
	public void setNotificaitonOnForeground(final String bEnable) {
		XGLog.d("unity call setNotificaitonOnForeground.............");
		// The flag is forwarded as a string and is not converted to a boolean here.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().setNotificaitonOnForeground(bEnable);
			}
		});
	}

	/**
	 * 设置调试PING服务器
	 * 
	 * @param pingServerIp
	 */
	public void setPingServer(String pingServerIp) {
		XGLog.d("unity call setPingServer.............");
		// Forwarded on the caller's thread without an Activity.
		SYVERIO.getInstance().setPingServer(pingServerIp);
	}

	/**
	 * 设置推送检测
	 * 
	 * @param bEnable
	 */
	public void setPushCheck(final String bEnable) {
		XGLog.d("unity call setPushCheck.............");
		// The flag is forwarded as a string on the UI thread.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().setPushCheck(bEnable);
			}
		});
	}

	/**
	 * 设置分包资源Package名称
	 * 
	 * @param packageName
	 */
	public void setResourcePackageName(final String packageName) {
		XGLog.d("unity call setResourcePackageName.............");
		// Posted to the UI thread, passing only the package name.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().setResourcePackageName(packageName);
			}
		});
	}

	/**
	 * 显示成就界面
	 * 
	 * @param customParams
	 *            参数
	 */
	public void showAchivement(final String customParams) {
		// Posted to the UI thread, though the SDK call itself receives only the callback and
		// parameters, not the Activity.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().showAchivement(unity3dCallBack, customParams);
			}
		});
	}

	/**
	 * 切换账户
	 * 
	 * @param customParams
	 *            自定义参数
	 */
	public void switchAccount(final String customParams) {
		// Guard-then-post like login and logout.
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().switchAccount(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * json转绑定手机对象
	 * 
	 * @param jsonBindMobileInfo
	 * @return
	 */
	public BindMobileInfo toBindMobileInfo(String jsonBindMobileInfo) {
		// Public conversion used by bindMobile and sendCaptcha. A JSONException is logged and
		// replaced by an empty BindMobileInfo, so this failure path never returns null.
		BindMobileInfo bindMobileInfo = null;
		try {
			JSONObject json = new JSONObject(jsonBindMobileInfo);
			bindMobileInfo = BindMobileInfo.parseJson(json);
		} catch (JSONException e) {
			XGLog.e("set bindMobile failed", e);
			bindMobileInfo = new BindMobileInfo();
		}
		return bindMobileInfo;
	}

	/**
	 * json转支付对象
	 * 
	 * @param jsonPayInfo
	 * @return
	 */
	public PayInfo toPayInfo(String jsonPayInfo) {
		// Used by pay and onPayFinish. On a JSONException the result is a new empty PayInfo rather
		// than null.
		PayInfo payInfo = null;
		try {
			JSONObject json = new JSONObject(jsonPayInfo);
			payInfo = PayInfo.parseJson(json);
		} catch (JSONException e) {
			XGLog.e("set payinfo failed", e);
			payInfo = new PayInfo();
		}
		return payInfo;
	}

	/**
	 * 
	 * @param jsonQuestInfo
	 * @return
	 */
	public QuestInfo toQuestInfo(String jsonQuestInfo) {
		// Used by refreshQuestionnaireByQuestInfo, with an empty QuestInfo when the JSON cannot be
		// parsed.
		QuestInfo info = null;
		try {
			JSONObject json = new JSONObject(jsonQuestInfo);
			info = QuestInfo.parseJson(json);
		} catch (JSONException e) {
			XGLog.e("set questInfo failed", e);
			info = new QuestInfo();
		}
		return info;
	}

	/**
	 * 
	 * @param jsonRoleInfo
	 * @return
	 */
	public RoleInfo toRoleInfo(String jsonRoleInfo) {
		// Shared by every role-based reporting method. Malformed JSON is logged and replaced by an
		// empty RoleInfo, so those events are still sent.
		RoleInfo roleInfo = null;
		try {
			JSONObject json = new JSONObject(jsonRoleInfo);
			roleInfo = RoleInfo.parseJson(json);
		} catch (JSONException e) {
			XGLog.e("set roleinfo failed", e);
			roleInfo = new RoleInfo();
		}
		return roleInfo;
	}

	/**
	 * 更新成就
	 * 
	 * @param jsonAchivementInfo
	 *            Json封装的(@link AchivementInfo)
	 */
	public void updateAchivement(final String jsonAchivementInfo) {
		// Parsed before posting; the result arrives through the shared callback.
		final AchivementInfo info = this.toAchivementInfo(jsonAchivementInfo);
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().updateAchivement(info, unity3dCallBack);
			}
		});
	}

	/**
	 * @param gameUserId
	 * @param content
	 *            反馈信息
	 * @param contact
	 *            联系方式
	 */
	public void xgFeedBack(String gameUserId, String content, String contact) {
		XGLog.d("unity call xgFeedBack.............");
		// Runs on the caller's thread and passes the current Activity directly, null when no
		// adapter was loaded.
		SYVERIO.getInstance().xgFeedBack(getCurrentActivity(), gameUserId, content, contact);
	}

	/**
	 * 开始推流
	 * 
	 */
	public void xgLiveStart() {
		// Posted to the UI thread with no arguments.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().xgLiveStart();
			}
		});
	}

	/**
	 * 停止推流
	 * 
	 */
	public void xgLiveStop() {
		// Posted to the UI thread with no arguments.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().xgLiveStop();
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param jsonShareInfo
	 *            Json封装的(@link ShareInfo)
	 */
	public void xgShare(String jsonShareInfo) {
		XGLog.d("unity call xgShare.............");
		ShareInfo info = this.toShareInfo(jsonShareInfo);
		// Unlike openXgShare and xgShareViaChannel, this passes no Activity, only the parsed
		// ShareInfo and the shared callback.
		SYVERIO.getInstance().xgShare(info, unity3dCallBack);
	}

	/**
	 * 通过渠道直接分享
	 * 
	 * @param jsonShareInfo
	 *            Json封装的(@link ShareInfo)
	 */
	public void xgShareViaChannel(String jsonShareInfo) {
		XGLog.d("unity call xgShareViaChannel.............");
		ShareInfo info = this.toShareInfo(jsonShareInfo);
		// Runs on the caller's thread with the current Activity, the parsed ShareInfo and the
		// shared callback.
		SYVERIO.getInstance().xgShareViaChannel(this.getCurrentActivity(), info, unity3dCallBack);
	}

}
