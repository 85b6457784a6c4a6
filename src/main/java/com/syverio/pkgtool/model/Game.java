/*
 * Describes one game plan for packaging: its identifiers, app credentials, display options, system
 * configs and the SdkChannel entries to build. Channels come in through addChannel or setChannels
 * and are read back through getChannels, which sorts them by channel name first. Games themselves
 * sort by product_name through compareTo. The xg API version has a string form and an integer form
 * derived from it on demand.
 */
package com.syverio.pkgtool.model;

import com.alibaba.fastjson.JSON;
import com.syverio.pkgtool.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Game  implements Comparable<Game> {

	private static Logger logger = LoggerFactory.getLogger(Game.class);
	private String planId;
	private String product_id;
	private String product_name;
	private String plan_name;
	private String appid;
	private String appkey;
	private boolean enableShare;
	private String orientation;
	/**
	 * Both lists start empty and non-null, so addChannel works without a prior setChannels.
	 */
	private List<SdkSysConfig> sysConfig = new LinkedList<SdkSysConfig>();
	private List<SdkChannel> channels = new LinkedList<SdkChannel>();
	private String interfaceType;
	
	private boolean isXGSplashActivity;
	private String xgApiVersion;
	private String xgDataVersion;
	/**
	 * Cached integer form of xgApiVersion; 0 also means "not yet computed".
	 */
	private int xgApiVersionInt;
	
	public boolean isEnableShare() {
		return enableShare;
	}
	public void setEnableShare(boolean enableShare) {
		this.enableShare = enableShare;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public List<SdkChannel> getChannels() {
		// Sorts the stored list in place on every call, using SdkChannel.compareTo (channel names
		// under a Chinese-locale collator). Because setChannels keeps the caller's reference, that
		// caller's list is reordered too, and the list returned here is the live one.
		Collections.sort(channels);
		return channels;
	}
	public void setChannels(List<SdkChannel> channels) {
		this.channels = channels;
	}
	public void addChannel(SdkChannel sdkChannel){
		this.channels.add(sdkChannel);
	}
	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public List<SdkSysConfig> getSysConfig() {
		return sysConfig;
	}
	public void setSysConfig(List<SdkSysConfig> sysConfig) {
		this.sysConfig = sysConfig;
	}
	public String getInterfaceType() {
		return interfaceType;
	}
	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}
	@Override
	public int compareTo(Game o) {
		// A null argument sorts before this game; a game with a null product_name sorts before any
		// game with a name, and equal to one whose name is also null.
		if (o == null){
			return 1;
		}
		if (this.product_name == null){
			return o.getProduct_name() == null ? 0 : -1;
		}
		if (o.getProduct_name() == null){
			return 1;
		}
		return this.product_name.compareTo(o.getProduct_name());
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	@Override
	public String toString() {
		// Renders the game as JSON through fastjson's serialisation of its bean properties.
		return JSON.toJSONString(this);
	}
	public String getPlanId() {
		return planId;
	}
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	
	private String userToken;
	
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	
	public String getPlan_name() {
		return plan_name;
	}
	public void setPlan_name(String plan_name) {
		this.plan_name = plan_name;
	}
	public boolean isXGSplashActivity() {
		return isXGSplashActivity;
	}
	public void setIsXGSplashActivity(boolean isXGSplashActivity) {
		this.isXGSplashActivity = isXGSplashActivity;
	}
	public String getXgApiVersion() {
		return xgApiVersion;
	}
	public String getXgDataVersion() {
		return xgDataVersion;
	}
	public void setXgApiVersion(String xgApiVersion) {
		this.xgApiVersion = xgApiVersion;
	}
	public void setXgDataVersion(String xgDataVersion) {
		this.xgDataVersion = xgDataVersion;
	}

	public int getXgApiVersionInt() {
		// Parses on first use by stripping the dots: "2.1.3" becomes "213" and then 213. A failed
		// parse is logged and leaves 0, so the next call tries again.
		if (xgApiVersionInt==0){
			try{
				xgApiVersionInt = Integer.parseInt(StringUtils.replace(xgApiVersion, ".", ""));
			}catch (Exception e){
				logger.error("Excepion occured when parse API version",e);
			}
		}
		return xgApiVersionInt;
	}

	/**
	 * Setting 0 here makes the next getXgApiVersionInt call derive the value from xgApiVersion
	 * again.
	 */
	public void setXgApiVersionInt(int xgApiVersionInt) {
		this.xgApiVersionInt = xgApiVersionInt;
	}

	
	
}
