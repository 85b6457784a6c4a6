/*
 * Stand-in for the questionnaire SDK's handler interface (com.seasun.questionnaire.client): what
 * the service reports to the app. Called on the service's worker threads.
 */
package com.seasun.questionnaire.client;

public interface QuestionnaireHandler {
    /** A refresh ended; info is null when the server holds no questionnaire for the role. */
    void onRefreshed(QuestionnaireInfo info);

    void onRefreshFailed(String msg);

    /** The player submitted the questionnaire in the dialog and the server took it. */
    void onFinished(QuestionnaireInfo info);
}
