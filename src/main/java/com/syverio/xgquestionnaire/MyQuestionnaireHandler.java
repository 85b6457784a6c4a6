package com.syverio.xgquestionnaire;

import android.app.Activity;

import com.seasun.questionnaire.client.QuestionnaireHandler;
import com.seasun.questionnaire.client.QuestionnaireInfo;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.utils.XGLog;

/**
 * Hands the questionnaire service's events to the game's QuestionnaireCallBack on the UI thread
 * of the activity. A failed refresh is told as a refresh with no questionnaire.
 */
public class MyQuestionnaireHandler implements QuestionnaireHandler {
    private final QuestionnaireCallBack callBack;
    private final Activity activity;

    public MyQuestionnaireHandler(QuestionnaireCallBack callBack, Activity activity) {
        this.callBack = callBack;
        this.activity = activity;
    }

    @Override
    public void onRefreshed(final QuestionnaireInfo info) {
        XGLog.i("questionnaire refreshed: " + info);
        // Worked out before posting. A null or finished questionnaire counts as none and sends no
        // URL.
        final boolean hasQuestionnaire = info != null && !info.isQuestionnaireFinished();
        // The game's callback always runs on the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onQuestionnaireRefresh(hasQuestionnaire, hasQuestionnaire ? info.getUrl() : null);
            }
        });
    }

    @Override
    public void onRefreshFailed(String msg) {
        XGLog.w("questionnaire refresh failed: " + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onQuestionnaireRefresh(false, null);
            }
        });
    }

    @Override
    public void onFinished(final QuestionnaireInfo info) {
        XGLog.i("questionnaire finished: " + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // info is read on the UI thread and must not be null.
                callBack.onQuestionnaireFinish(info.getUrl());
            }
        });
    }
}
