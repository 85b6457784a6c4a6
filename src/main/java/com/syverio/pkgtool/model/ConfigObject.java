/*
 * Holds the settings for one packaging run as plain properties, each set one by one by the caller.
 * The only logic is isSetSingleThread, which combines the singleThread string with a marker file
 * on disk to decide the threading mode. Strings not given a default start null, and booleans start
 * false.
 */
package com.syverio.pkgtool.model;

import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.util.StringUtils;

import java.io.File;

public class ConfigObject {

	private String token;
	private String planId;
	private String gameId;
	private String channels;
	private String cpsChannelIds;//待打包游戏平台ID
	private String password;
	private String apkFile;
	private String services;
	private boolean useDemo;
	private String userName;
	private boolean upgradeLatestVersion = false;
	private String webServerUrl; 
	private String fileServerUrl;
	private boolean debug = false;
	/**
	 * shell, shellVersion and outputDir start as empty strings, not null, so a caller that reads
	 * them before any setter runs gets "" for each.
	 */
	private String shell = "";
	private String shellVersion = "";
	private String outputDir = "";
	private boolean printHelp = false;
	/**
	 * Kept as a String, not a boolean: isSetSingleThread counts only a case-insensitive "true" as
	 * set.
	 */
	private String singleThread;
	public String getCpsChannelIds() {
		return cpsChannelIds;
	}
	public void setCpsChannelIds(String cpsChannelIds) {
		this.cpsChannelIds = cpsChannelIds;
	}
	public String getGameId() {
		return gameId;
	}
	public String getPlanId() {
		return planId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	public String getChannels() {
		return channels;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getApkFile() {
		return apkFile;
	}
	public String getServices() {
		return services;
	}
	public void setApkFile(String apkFile) {
		this.apkFile = apkFile;
	}
	public void setChannels(String channels) {
		this.channels = channels;
	}
	public void setServices(String services) {
		this.services = services;
	}
	public boolean isUseDemo() {
		return useDemo;
	}
	public void setUseDemo(boolean useDemo) {
		this.useDemo = useDemo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public boolean isUpgradeLatestVersion() {
		return upgradeLatestVersion;
	}
	public void setUpgradeLatestVersion(boolean upgradeLatestVersion) {
		this.upgradeLatestVersion = upgradeLatestVersion;
	}
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	public String getWebServerUrl() {
		return webServerUrl;
	}
	public String getFileServerUrl() {
		return fileServerUrl;
	}
	public void setWebServerUrl(String webServerUrl) {
		this.webServerUrl = webServerUrl;
	}
	public void setFileServerUrl(String fileServerUrl) {
		this.fileServerUrl = fileServerUrl;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getShellVersion() {
		return shellVersion;
	}
	public void setShellVersion(String shellVersion) {
		this.shellVersion = shellVersion;
	}
	public String getOutputDir() {
		return outputDir;
	}
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
	public boolean isPrintHelp() {
		return printHelp;
	}
	public void setPrintHelp(boolean printHelp) {
		this.printHelp = printHelp;
	}
	public String getShell() {
		return shell;
	}
	public void setShell(String shell) {
		this.shell = shell;
	}
	public String getSingleThread() {
		return singleThread;
	}
	public void setSingleThread(String singleThread) {
		this.singleThread = singleThread;
	}
	
	/**
	 * Returns true when singleThread is "true" in any case ("TRUE" counts, "yes" does not).
	 * Otherwise it falls back to whether the file at GlobalValueHolder.SINGLE_THREAD_FILE exists.
	 * The disk is checked on every call that gets past the string test, so creating that file
	 * switches the mode without changing this object.
	 */
	public boolean isSetSingleThread(){
		if (StringUtils.isNotBlank(getSingleThread())&&"true".equalsIgnoreCase(getSingleThread())){
			return true;
		}
		if (new File(GlobalValueHolder.SINGLE_THREAD_FILE).exists()){
			return true;
		}
		return false;
	}
	
}
