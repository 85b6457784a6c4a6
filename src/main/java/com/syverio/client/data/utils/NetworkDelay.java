/*
 * Holds the result of a reachability check on one host: the host, the delay text, the packet-loss
 * percentage and whether the host was reached. setLostPackage parses a loss string such as "12.5%"
 * and derives the reached flag from it.
 */
package com.syverio.client.data.utils;

public class NetworkDelay {


	public NetworkDelay(){}

	public NetworkDelay(String serverHost){
		setServerHost(serverHost);
	}

	private String serverHost;			// 服务器地址[IP/URL]
	private String delay;				// 延迟时间
	private float lostPackage;			// 丢包率
	private boolean isPassed;			// 是否ping通，true表通，false表不通
	
	public String getServerHost() {
		return serverHost;
	}
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	public String getDelay() {
		return delay;
	}
	public void setDelay(String delay) {
		this.delay = delay;
	}
	public float getLostPackage() {
		return lostPackage;
	}
	/**
	 * Exactly "100%" marks the host unreachable, and any other text, null included, marks it
	 * reached. Example: "12.5%" stores 12.5, while "12.5" or "abc%" leave the stored loss
	 * unchanged.
	 */
	public void setLostPackage(String lostPackage) {
		if("100%".equalsIgnoreCase(lostPackage)){
			isPassed = false;
		}else{
			isPassed = true;
		}
		if(null != lostPackage && 0 < lostPackage.length()){
			if("%".equals(lostPackage.substring(lostPackage.length() - 1))){
				try {
					this.lostPackage = Float.valueOf(lostPackage.substring(0, lostPackage.length()-1));
				} catch (NumberFormatException e) {
					// 非数字的丢包率保持原值
				}
			}
		}
	}
	
	
	public boolean getIsPassed() {
		return isPassed;
	}
	/**
	 * Overrides the flag derived in setLostPackage, and wins when called after it.
	 */
	public void setIsPassed(boolean isPass) {
		this.isPassed = isPass;
	}
}
