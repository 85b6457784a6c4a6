/*
 * Holds the mission and quest named in the game's JSON for a questionnaire refresh. parseJson
 * reads five texts, and toString prints all of them.
 */
package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mission and quest a questionnaire refresh is made for (keys named as the getters);
 * customParams is a JSON object text merged into the role's ext.
 */
public class QuestInfo {
    private String missionId = "";
    private String missionName = "";
    private String questId = "";
    private String questName = "";
    /**
     * Kept unparsed: a nested JSON object arrives here as its JSON text.
     */
    private String customParams = "";

    /**
     * No key is required, because each missing one reads as "". An empty JSON object therefore
     * gives a QuestInfo of five empty texts, and customParams is not checked to be JSON here.
     */
    public static QuestInfo parseJson(JSONObject json) throws JSONException {
        QuestInfo info = new QuestInfo();
        info.missionId = json.optString("missionId");
        info.missionName = json.optString("missionName");
        info.questId = json.optString("questId");
        info.questName = json.optString("questName");
        info.customParams = json.optString("customParams");
        return info;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getMissionName() {
        return missionName;
    }

    public String getQuestId() {
        return questId;
    }

    public String getQuestName() {
        return questName;
    }

    public String getCustomParams() {
        return customParams;
    }

    @Override
    public String toString() {
        return "QuestInfo{missionId=" + missionId + ", missionName=" + missionName + ", questId=" + questId
                + ", questName=" + questName + ", customParams=" + customParams + "}";
    }
}
