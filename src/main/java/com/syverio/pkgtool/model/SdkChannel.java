/*
 * Holds one distribution channel to package for a game. It carries the channel's ids, version and
 * build numbers, download URLs with their MD5 values, SdkChannelParam configs, several Properties
 * groups, a Keystore and customised params, plus the outcome of its build. status and remark
 * record that outcome: setFailed marks a failure, and getResult turns status into text. Channels
 * sort by channel_name under a Chinese-locale collator. getIdentify, getSensitive and getResDir
 * derive a key and work-directory paths from channel_id.
 */
package com.syverio.pkgtool.model;

import com.syverio.pkgtool.util.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class SdkChannel implements Comparable<SdkChannel> {

	private String product_id;
	private String plan_id;
	private String channel_id;
	private String channel_version;
	private String build_version;
	private String version_url;
	private String channel_sign_url;
	private String version_md5;
	private String resources_url;
	private String resources_md5;
	/**
	 * getResult reads 0 as success and any other value as FAIL; setFailed sets 1.
	 */
	private int status;
	private String errorMsg;
	/**
	 * Starts true, so a channel counts as initialised unless a caller sets it false.
	 */
	private boolean initialized = true;

	
	private List<String> cpsChannels = new ArrayList<String>();
	
	private String cpsChannelId;
	
	public String getCpsChannelId() {
		return cpsChannelId;
	}
	public void setCpsChannelId(String cpsChannelId) {
		this.cpsChannelId = cpsChannelId;
	}
	public List<String> getCpsChannels() {
		return cpsChannels;
	}
	public void setCpsChannels(List<String> cpsChannels) {
		this.cpsChannels = cpsChannels;
	}
	private String channel_name;
	private String package_name;
	private String remark;
	private List<SdkChannelParam> configs = new LinkedList<SdkChannelParam>();

	private Properties sensitiveProperties = new Properties();
	private Properties sdkConfigProperties = new Properties();
	private Properties feedbackConfigProperties = new Properties();
	private Properties pushProperties = new Properties();

	/**
	 * Starts as an empty Keystore, so getKeystone returns non-null unless setKeystone is given
	 * null.
	 */
	private Keystore keystone = new Keystore();

	private List<CustomizedParam> customizedParams = new ArrayList<CustomizedParam>();

	// ============ get set ============

	Collator collator = Collator.getInstance(Locale.CHINA);
	
	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	
	public String getChannel_version() {
		return channel_version;
	}

	public void setChannel_version(String channel_version) {
		this.channel_version = channel_version;
	}

	public String getVersion_md5() {
		return version_md5;
	}

	public void setVersion_md5(String version_md5) {
		this.version_md5 = version_md5;
	}

	public String getVersion_url() {
		return version_url;
	}

	public void setVersion_url(String version_url) {
		this.version_url = version_url;
	}
	public String getResources_url() {
		return resources_url;
	}

	public void setResources_url(String resources_url) {
		this.resources_url = resources_url;
	}

	public String getResources_md5() {
		return resources_md5;
	}

	public void setResources_md5(String resources_md5) {
		this.resources_md5 = resources_md5;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getIdentify() {
		// Joins channel_id, channel_version and build_version with underscores: "12", "1.0" and
		// "3" give "12_1.0_3". A null part appears as "null".
		return getChannel_id() + "_" + getChannel_version() + "_"+getBuild_version();
	}

	@Override
	public int compareTo(SdkChannel o) {
		// Compares channel names with the Chinese-locale collator; Game.getChannels relies on this
		// to order its list.
		return this.collator.compare(this.getChannel_name(), o.getChannel_name());
	}

	public Keystore getKeystone() {
		return keystone;
	}

	public void setKeystone(Keystore keystone) {
		this.keystone = keystone;
	}

	public Properties getSensitiveProperties() {
		return sensitiveProperties;
	}

	public String getSensitive(String workDir) {
		// Returns a file-name prefix ending in an underscore, not a directory: workDir "/w" and
		// channel_id "7" give "/w/sensitive/7_".
		return workDir + "/sensitive/" + channel_id + "_";
	}

	public String getResDir(String workDir) {
		// Same layout without the trailing separator: "/w" and "7" give "/w/res/7".
		return workDir + "/res/" + channel_id;
	}

	public Properties getSdkConfigProperties() {
		return sdkConfigProperties;
	}

	public void setSdkConfigProperties(Properties sdkConfigProperties) {
		this.sdkConfigProperties = sdkConfigProperties;
	}

	public String getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public String getChannel_sign_url() {
		return channel_sign_url;
	}

	public void setChannel_sign_url(String channel_sign_url) {
		this.channel_sign_url = channel_sign_url;
	}

	public String getBuild_version() {
		return build_version;
	}

	public void setBuild_version(String build_version) {
		this.build_version = build_version;
	}

	public List<CustomizedParam> getCustomizedParams() {
		return customizedParams;
	}

	public void setCustomizedParams(List<CustomizedParam> customizedParams) {
		this.customizedParams = customizedParams;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getResult(){
		return status==0?"SUCCESS":"FAIL";
	}

	public SdkChannelParam getChannelParamByName(String key){
		// Scans configs in order and returns the first entry whose config_key matches key, or null
		// when none does. Duplicates after the first are never returned.
		Iterator<SdkChannelParam> iterator = configs.iterator();
		while (iterator.hasNext()){
			SdkChannelParam channelParam = iterator.next();
			if (StringUtils.equals(key, channelParam.getConfig_key())){
				return channelParam;
			}
		}
		return null;
	}

	public List<SdkChannelParam> getConfigs() {
		return configs;
	}

	public void setConfigs(List<SdkChannelParam> configs) {
		this.configs = configs;
	}

	public void setFailed(String remark) {
		// Uses 1 as the failure code and overwrites any earlier remark; errorMsg is left as it
		// was.
		this.status = 1;
		this.remark = remark;
	}
	public Properties getFeedbackConfigProperties() {
		return feedbackConfigProperties;
	}
	public void setFeedbackConfigProperties(Properties feedbackConfigProperties) {
		this.feedbackConfigProperties = feedbackConfigProperties;
	}

	public Properties getPushProperties() {
		return pushProperties;
	}

	public void setPushProperties(Properties pushProperties) {
		this.pushProperties = pushProperties;
	}
	
	/**
	 * Per-channel flag, held apart from the WorkVo field of the same name.
	 */
	private boolean integradeShare = false;	
		
	public boolean isIntegradeShare() {
		return integradeShare;
	}
	public void setIntegradeShare(boolean integradeShare) {
		this.integradeShare = integradeShare;
	}
}
