/*
 * Carries the state of one packaging job: the work directory and sub-directory, the input APK
 * names, the Game and the SdkChannel list to build, and the elapsed time. Four flags mark the
 * optional features to integrate. It is a plain holder; the only derived value is the services
 * directory under workDir.
 */
package com.syverio.pkgtool.model;

import java.util.List;

public class WorkVo {

	private String workDir;
	private String workSubDir;
	private String apkName;
	private String selectedApk;
	private Game game;
	/**
	 * Set on its own, apart from the game's channel list; nothing here keeps the two in step.
	 */
	private List<SdkChannel> channels;
	private long timeElapsed;
	
	/**
	 * All four feature flags start false and change only through their setters.
	 */
	private boolean integradeShare = false;
	private boolean integradeFeedback = false;
	private boolean integradeDeltaUpdate = false;
	private boolean integradePush = false;


	
	
	public boolean isIntegradeFeedback() {
		return integradeFeedback;
	}
	public void setIntegradeFeedback(boolean integradeFeedback) {
		this.integradeFeedback = integradeFeedback;
	}


	public boolean isIntegradeDeltaUpdate() {
		return integradeDeltaUpdate;
	}
	public void setIntegradeDeltaUpdate(boolean integradeDeltaUpdate) {
		this.integradeDeltaUpdate = integradeDeltaUpdate;
	}
	
	
	
	public boolean isIntegradePush() {
		return integradePush;
	}
	public void setIntegradePush(boolean integradePush) {
		this.integradePush = integradePush;
	}


	public boolean isIntegradeShare() {
		return integradeShare;
	}
	public void setIntegradeShare(boolean integradeShare) {
		this.integradeShare = integradeShare;
	}
	public String getWorkDir() {
		return workDir;
	}
	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}
	public String getWorkSubDir() {
		return workSubDir;
	}
	public void setWorkSubDir(String workSubDir) {
		this.workSubDir = workSubDir;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getSelectedApk() {
		return selectedApk;
	}
	public void setSelectedApk(String selectedApk) {
		this.selectedApk = selectedApk;
	}
	public List<SdkChannel> getChannels() {
		return channels;
	}
	public void setChannels(List<SdkChannel> channels) {
		this.channels = channels;
	}
	public Game getGame() {
		return game;
	}
	public void setGame(Game game) {
		this.game = game;
	}

	public String getServicesDir(){
		// Appends a trailing slash: "/w" gives "/w/services/". A null workDir gives
		// "null/services/".
		return workDir+"/services/";
	}
	
	public long getTimeElapsed() {
		return timeElapsed;
	}
	public void setTimeElapsed(long timeElapsed) {
		this.timeElapsed = timeElapsed;
	}
	
	
	
}
