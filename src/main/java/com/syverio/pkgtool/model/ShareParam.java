/*
 * Carries one product's share settings for a single platform, identified by platformId, with a
 * package name, an enable flag and a list of name/value Params.
 */
package com.syverio.pkgtool.model;

import java.util.List;

public class ShareParam {
	
	/**
	 * Platform name constants, kept apart from the app-id parameter names below.
	 */
	public final static String WEIXIN = "WEIXIN";
	public final static String QQ = "QQ";
	public final static String WEIBO = "WEIBO";
	
	
	/**
	 * Parameter name strings for each platform's app id; they differ from the platform constants
	 * above.
	 */
	public final static String WECHAT_APP_ID = "wechatid";
	public final static String QQ_APP_ID = "qqappid";
	public final static String WEIBO_APP_ID = "weiboid";
	
	private int productId;
	private String platformId;
	private boolean enable;
	private String packageName;
	/**
	 * Null until setParams is called; no default list is created.
	 */
	private List<Param> params;
	
	public int getProductId() {
		return productId;
	}
	public String getPlatformId() {
		return platformId;
	}
	public boolean isEnable() {
		return enable;
	}
	public String getPackageName() {
		return packageName;
	}
	public List<Param> getParams() {
		return params;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setParams(List<Param> params) {
		this.params = params;
	}
	public static class Param{
		private String name;
		private String value;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	
}
