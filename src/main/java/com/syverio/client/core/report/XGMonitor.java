package com.syverio.client.core.report;

import com.syverio.client.data.XGDataAgent;

/**
 * Trace reporter: each traced action goes to the data server as an "xg.trace" message.
 */
public class XGMonitor {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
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
        // Only the action name is sent with each trace.
        XGDataAgent.send("xg.trace", null, "action", action);
    }
}
