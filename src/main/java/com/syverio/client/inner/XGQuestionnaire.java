package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RoleInfo;

/**
 * The optional questionnaire module (com.syverio.xgquestionnaire.XGQuestionnaireFactory), loaded by
 * name at start.
 */
public interface XGQuestionnaire {
    void init();

    void initQuestionnaire(Activity activity, QuestionnaireCallBack callBack);

    void openXgQuestionnaire(Activity activity, int dialogTheme, int questionnaireStyle, String customParams);

    /**
     * Two ways to refresh: by mission id and name here, or by a QuestInfo below.
     */
    void refreshQuestionnaire(RoleInfo roleInfo, String missionId, String missionName, String customParams);

    void refreshQuestionnaireByQuestInfo(RoleInfo roleInfo, QuestInfo questInfo);

    void refreshQuestionnaireRoleInfo(RoleInfo roleInfo);
}
