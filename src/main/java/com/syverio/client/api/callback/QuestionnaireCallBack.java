package com.syverio.client.api.callback;

/**
 * What the questionnaire module tells the game: the result of a refresh for the current role and
 * the end of a questionnaire the player answered.
 */
public interface QuestionnaireCallBack {
    /**
     * A refresh ended: hasQuestionnaire tells whether a questionnaire waits for the role; url is
     * its page, null when there is none.
     */
    void onQuestionnaireRefresh(boolean hasQuestionnaire, String url);

    /**
     * The player finished the questionnaire at url.
     */
    void onQuestionnaireFinish(String url);
}
