/*
 * Connects the questionnaire interface to the service returned by QSFactory.instance(). init
 * configures the factory from app and channel ids, and initQuestionnaire installs a handler built
 * from the caller's callback and activity. The three refresh methods copy role data into the
 * service's QRoleInfo, set mission, quest and ext fields, record a monitor event, and then start
 * an asynchronous refresh. openXgQuestionnaire shows the dialog only when the service holds
 * questionnaire info that is not finished.
 */
package com.syverio.xgquestionnaire;

import android.app.Activity;

import com.seasun.questionnaire.client.QRoleInfo;
import com.seasun.questionnaire.client.QSFactory;
import com.seasun.questionnaire.client.QuestionnaireInfo;
import com.seasun.questionnaire.client.QuestionnaireService;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.inner.XGQuestionnaire;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class XGQuestionnaireFactory implements XGQuestionnaire {

    @Override
    public void init() {
        String serverUrl = XGInfo.getValue("XGQuestionnaireServerUrl");
        String autoCloseUrl = XGInfo.getValue("XGQuestionnaireAutoCloseUrl");
        // The four-argument init is used only when both URLs are non-empty. If either one is
        // missing, neither is passed and the two-argument form runs.
        if (!StringUtil.isEmpty(serverUrl) && !StringUtil.isEmpty(autoCloseUrl)) {
            XGLog.i("XGQuestionnaireFactory init serverUrl: " + serverUrl + "; autoCloseUrl: " + autoCloseUrl);
            QSFactory.init(XGInfo.getXGAppId(), XGInfo.getChannelId(), serverUrl, autoCloseUrl);
        } else {
            QSFactory.init(XGInfo.getXGAppId(), XGInfo.getChannelId());
        }
    }

    @Override
    public void initQuestionnaire(Activity activity, QuestionnaireCallBack callBack) {
        QSFactory.instance().setHandler(new MyQuestionnaireHandler(callBack, activity));
    }

    @Override
    public void openXgQuestionnaire(Activity activity, int dialogTheme, int questionnaireStyle, String customParams) {
        // The begin event is recorded before the checks, so it is logged even when no dialog ends
        // up being shown.
        XGMonitor.getInstance().xgQuestionnaireBegin();
        QuestionnaireService service = QSFactory.instance();
        QuestionnaireInfo questionnaireInfo = service.getQuestionnaireInfo();
        // With no info, or with a finished questionnaire, the method returns before any dialog is
        // requested.
        if (questionnaireInfo == null || questionnaireInfo.isQuestionnaireFinished()) {
            XGLog.i("openXgQuestionnaire finished: " + questionnaireInfo);
            return;
        }
        XGLog.i("openXgQuestionnaire: " + questionnaireInfo.getUrl() + "/" + questionnaireInfo.getCallbackUrl());
        service.showQuestionnaireDialog(activity, dialogTheme, questionnaireStyle);
    }

    @Override
    public void refreshQuestionnaire(RoleInfo roleInfo, String missionId, String missionName, String customParams) {
        QuestionnaireService service = QSFactory.instance();
        // Fields are set on the object returned by getRole(), and nothing is passed to
        // freshQuestionnaireAsync(). Every field is therefore filled first and the refresh is
        // started last.
        QRoleInfo qRoleInfo = service.getRole();
        setRoleInfo(roleInfo, qRoleInfo);
        qRoleInfo.setMissionId(missionId);
        qRoleInfo.setMissionName(missionName);
        // For example, customParams {"a":1} and role ext {"a":0,"b":2} merge into {"a":1,"b":2}.
        qRoleInfo.setExt(getMergedCustomParamsTo(customParams, roleInfo.getExt()));
        XGMonitor.getInstance().xgRefreshQuestionnaireBegin();
        XGLog.i("refreshQuestionnaire roleInfo: " + roleInfo.toString()
                + "; missionId: " + qRoleInfo.getMissionId()
                + "; missionName: " + qRoleInfo.getMissionName()
                + "; customParams: " + customParams
                + "; qRoleInfo.ext: " + qRoleInfo.getExt());
        service.freshQuestionnaireAsync();
    }


    @Override
    public void refreshQuestionnaireByQuestInfo(RoleInfo roleInfo, QuestInfo questInfo) {
        QuestionnaireService service = QSFactory.instance();
        QRoleInfo qRoleInfo = service.getRole();
        setRoleInfo(roleInfo, qRoleInfo);
        // Mission and quest fields come from questInfo. Its custom params are merged over the
        // role's ext in the same way as in refreshQuestionnaire.
        qRoleInfo.setMissionId(questInfo.getMissionId());
        qRoleInfo.setMissionName(questInfo.getMissionName());
        qRoleInfo.setQuestId(questInfo.getQuestId());
        qRoleInfo.setQuestName(questInfo.getQuestName());
        qRoleInfo.setExt(getMergedCustomParamsTo(questInfo.getCustomParams(), roleInfo.getExt()));
        XGMonitor.getInstance().xgRefreshQuestionnaireBegin();
        XGLog.i("refreshQuestionnaireByQuestInfo roleInfo: " + roleInfo.toString()
                + "; questInfo: " + questInfo.toString()
                + "; qRoleInfo.ext: " + qRoleInfo.getExt());
        service.freshQuestionnaireAsync();
    }

    @Override
    public void refreshQuestionnaireRoleInfo(RoleInfo roleInfo) {
        QuestionnaireService service = QSFactory.instance();
        QRoleInfo qRoleInfo = service.getRole();
        setRoleInfo(roleInfo, qRoleInfo);
        // Unlike the other refreshes, ext is set to the role's ext alone. Mission and quest fields
        // are not set here.
        qRoleInfo.setExt(roleInfo.getExt());
        XGMonitor.getInstance().xgRefreshQuestionnaireBegin();
        XGLog.i("refreshQuestionnaireRoleInfo: " + roleInfo.toString());
        service.freshQuestionnaireAsync();
    }

    /**
     * Copies role fields into qRoleInfo, parsing the numeric ones from strings. A field that fails
     * to parse is logged and skipped, and the fields after it are still copied.
     */
    private void setRoleInfo(RoleInfo roleInfo, QRoleInfo qRoleInfo) {
        qRoleInfo.setAccount(roleInfo.getUid());
        qRoleInfo.setRoleId(roleInfo.getRoleId());
        qRoleInfo.setGender(roleInfo.getGender());
        qRoleInfo.setPartyName(roleInfo.getPartyName());
        // When the level is empty, setRoleLevel is not called. A non-numeric value such as "12a"
        // throws NumberFormatException, which is logged.
        if (!StringUtil.isEmpty(roleInfo.getRoleLevel())) {
            try {
                qRoleInfo.setRoleLevel(Integer.valueOf(roleInfo.getRoleLevel()));
            } catch (Exception e) {
                XGLog.e("refreshQuestionnaireRoleInfo error in setRoleLevel", e);
            }
        }
        qRoleInfo.setRoleName(roleInfo.getRoleName());
        qRoleInfo.setRoleType(roleInfo.getRoleType());
        if (!StringUtil.isEmpty(roleInfo.getRoleVipLevel())) {
            try {
                qRoleInfo.setRoleVipLevel(Integer.valueOf(roleInfo.getRoleVipLevel()));
            } catch (Exception e) {
                XGLog.e("refreshQuestionnaireRoleInfo error in setRoleVipLevel", e);
            }
        }
        qRoleInfo.setServerId(roleInfo.getServerId());
        qRoleInfo.setServerName(roleInfo.getServerName());
        qRoleInfo.setZoneId(roleInfo.getZoneId());
        qRoleInfo.setZoneName(roleInfo.getZoneName());
        // Catching Throwable here means any failure from setRoleFigure, including an Error, leaves
        // the remaining fields to be copied.
        try {
            qRoleInfo.setRoleFigure(roleInfo.getRoleFigure());
        } catch (Throwable throwable) {
            XGLog.e("refreshQuestionnaireRoleInfo error in setRoleFigure", throwable);
        }
        try {
            // The age fields do their emptiness check inside the try, unlike the level fields, but
            // the outcome is the same.
            if (!StringUtil.isEmpty(roleInfo.getAgeInGame())) {
                qRoleInfo.setAgeInGame(Integer.valueOf(roleInfo.getAgeInGame()));
            }
        } catch (Throwable throwable) {
            XGLog.e("refreshQuestionnaireRoleInfo error in setAgeInGame", throwable);
        }
        try {
            if (!StringUtil.isEmpty(roleInfo.getAccountAgeInGame())) {
                qRoleInfo.setAccountAgeInGame(Integer.valueOf(roleInfo.getAccountAgeInGame()));
            }
        } catch (Throwable throwable) {
            XGLog.e("refreshQuestionnaireRoleInfo error in setAccountAgeInGame", throwable);
        }
    }

    /**
     * When both strings are non-empty, both are parsed as JSON objects and each custom key is
     * copied onto the ext object, so custom values win on duplicate keys. If either one fails to
     * parse, customParams is returned unchanged. When only one string is non-empty, that string is
     * returned as is, without being parsed. When both are empty, roleInfoExt is returned.
     */
    public String getMergedCustomParamsTo(String customParams, String roleInfoExt) {
        if (!StringUtil.isEmpty(customParams) && !StringUtil.isEmpty(roleInfoExt)) {
            try {
                JSONObject mergedJsonObject = new JSONObject(roleInfoExt);
                JSONObject customParamsJson = new JSONObject(customParams);
                Iterator<String> iterator = customParamsJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object object = customParamsJson.get(key);
                    mergedJsonObject.put(key, object);
                }
                return mergedJsonObject.toString();
            } catch (JSONException e) {
                XGLog.e("getMergedCustomParamsTo", e);
                return customParams;
            }
        } else if (!StringUtil.isEmpty(customParams)) {
            return customParams;
        } else {
            return roleInfoExt;
        }
    }
}
