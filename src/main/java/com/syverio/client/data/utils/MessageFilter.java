package com.syverio.client.data.utils;

import android.content.Context;

import com.syverio.client.api.utils.XGLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drops messages by the report strategy of the strategy server (config
 * DataReportStrategyServerUrl): its answer {"code":0,"excludeMsgTypes":[...]} names the message
 * types not to send. The strategy is fetched once, in the background; until it arrives, or when
 * it cannot be had, nothing is dropped.
 */
public class MessageFilter {
    private static final int HTTP_TIMEOUT = 10 * 1000;
    /**
     * The background thread replaces the whole set, and exclude reads it from other threads.
     * volatile makes the new set visible, and a published set is never changed, so no lock is
     * needed.
     */
    private volatile Set<String> excludeMsgTypes = new HashSet<String>();

    /**
     * Each instance starts one fetch on its own thread; the constructor returns at once.
     */
    public MessageFilter(Context context, final String uuid, final String appVersion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadStrategy(uuid, appVersion);
            }
        }, "syverio-data-strategy").start();
    }

    public boolean exclude(JSONObject msg) {
        return excludeMsgTypes.contains(msg.optString("msgType"));
    }

    private void loadStrategy(String uuid, String appVersion) {
        HttpURLConnection conn = null;
        try {
            // All three values are URL-encoded, and a null one is sent empty.
            String url = XGDataConfig.getStrategyServerUrl() + "?appId=" + encode(XGDataConfig.getXGAppId())
                    + "&uuid=" + encode(uuid) + "&appVersion=" + encode(appVersion);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            // An error status makes getInputStream throw, and a body that is not JSON throws too.
            // Either way the earlier set stays.
            JSONObject strategy = new JSONObject(HttpUtil.read(conn.getInputStream()));
            JSONArray types = strategy.optJSONArray("excludeMsgTypes");
            Set<String> excluded = new HashSet<String>();
            // A missing excludeMsgTypes array gives an empty set, so nothing is dropped.
            for (int i = 0; types != null && i < types.length(); i++) {
                excluded.add(types.getString(i));
            }
            // Swapped in whole, so exclude never sees a half-filled set.
            excludeMsgTypes = excluded;
            XGLog.i("[DataMonitor] report strategy loaded, excluded: " + excluded);
        } catch (Exception e) {
            XGLog.w("[DataMonitor] load report strategy failed " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
