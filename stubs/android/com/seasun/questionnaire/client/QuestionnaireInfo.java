/*
 * Stand-in for the questionnaire SDK's QuestionnaireInfo (com.seasun.questionnaire.client): one
 * questionnaire the server gave for the role.
 */
package com.seasun.questionnaire.client;

import org.json.JSONObject;

public class QuestionnaireInfo {
    final String id;
    final String title;
    private final String url;
    private final String callbackUrl;
    volatile boolean finished;

    QuestionnaireInfo(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        url = json.optString("url");
        callbackUrl = json.optString("callbackUrl");
        finished = json.optBoolean("finished");
    }

    public boolean isQuestionnaireFinished() {
        return finished;
    }

    public String getUrl() {
        return url;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public String toString() {
        return "QuestionnaireInfo{id=" + id + ", title=" + title + ", url=" + url + ", callbackUrl=" + callbackUrl
                + ", finished=" + finished + "}";
    }
}
