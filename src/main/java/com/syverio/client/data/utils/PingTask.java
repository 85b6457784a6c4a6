/*
 * Runs one network probe off the main thread and reports it. doInBackground passes the held
 * NetworkDelay to Ping.ping, then reads its host, pass flag, delay and lost-package fields into a
 * "network.delay" JSON message for MessageSender.send. The setter can swap the NetworkDelay before
 * the task executes.
 */
package com.syverio.client.data.utils;

import android.os.AsyncTask;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

public class PingTask extends AsyncTask {
    private static final String CATCH_UNEXPECT_EXCEPTION = "catch unexpect exception";
	private NetworkDelay networkDelay;
	
	public PingTask(NetworkDelay delay){
		this.networkDelay = delay;
	}
	
	
	/**
	 * @return the networkDelay
	 */
	public NetworkDelay getNetworkDelay() {
		return networkDelay;
	}
	/**
	 * @param networkDelay the networkDelay to set
	 */
	public void setNetworkDelay(NetworkDelay networkDelay) {
		this.networkDelay = networkDelay;
	}
	@Override
	protected Object doInBackground(Object... params) {
		try {
			Ping.ping(networkDelay);
			// A failed ping reports delay 0 rather than the stored value; any exception, including
			// one from Integer.valueOf, is only logged.
			int currentNetworkDelay = networkDelay.getIsPassed() ? Integer.valueOf(networkDelay.getDelay()):0;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("msgType", "network.delay");
			jsonObject.put("serverHost", networkDelay.getServerHost());
			jsonObject.put("isPingPassed", networkDelay.getIsPassed());
			jsonObject.put("delay",currentNetworkDelay);
			jsonObject.put("lostPackage", networkDelay.getLostPackage());
			MessageSender.send(jsonObject);
		} catch (Exception e) {
			XGLog.w(CATCH_UNEXPECT_EXCEPTION+e);
		}
		return null;
	}

}
