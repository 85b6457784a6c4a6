package com.syverio.client.core.report;

import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.utils.MessageSender;

import org.json.JSONObject;

/**
 * Trace reporter: each traced action goes to the data server as an "xg.trace" message.
 */
public class XGMonitor {
    private static final XGMonitor instance = new XGMonitor();

    public static XGMonitor getInstance() {
        return instance;
    }

    public void xgQuestionnaireBegin() {
        trace("xgQuestionnaireBegin");
    }

    public void xgRefreshQuestionnaireBegin() {
        trace("xgRefreshQuestionnaireBegin");
    }

    private void trace(String action) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("msgType", "xg.trace");
            msg.put("action", action);
            MessageSender.send(msg);
        } catch (Exception e) {
            XGLog.w("trace " + action + " failed " + e);
        }
    }
}
