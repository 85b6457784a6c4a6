/*
 * Stand-in for the questionnaire SDK's QuestionnaireService (com.seasun.questionnaire.client): it
 * fetches the questionnaire for the role from the questionnaire server, shows it in a plain
 * dialog and reports its submission to the server's callback URL. The dialog closes when the
 * server's answer leads to the auto-close URL.
 */
package com.seasun.questionnaire.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class QuestionnaireService {
    private static final String TAG = "QSStandIn";

    private String appId;
    private String channelId;
    private String serverUrl = QSFactory.DEFAULT_SERVER_URL;
    private String autoCloseUrl = QSFactory.DEFAULT_AUTO_CLOSE_URL;
    private QuestionnaireHandler handler;
    private final QRoleInfo role = new QRoleInfo();
    private volatile QuestionnaireInfo questionnaireInfo;

    QuestionnaireService() {
    }

    void configure(String appId, String channelId, String serverUrl, String autoCloseUrl) {
        this.appId = appId;
        this.channelId = channelId;
        this.serverUrl = serverUrl;
        this.autoCloseUrl = autoCloseUrl;
    }

    public void setHandler(QuestionnaireHandler handler) {
        this.handler = handler;
    }

    public QuestionnaireInfo getQuestionnaireInfo() {
        return questionnaireInfo;
    }

    public QRoleInfo getRole() {
        return role;
    }

    public void freshQuestionnaireAsync() {
        final StringBuilder query = new StringBuilder("appId=").append(encode(appId))
                .append("&channelId=").append(encode(channelId))
                .append("&autoCloseUrl=").append(encode(autoCloseUrl));
        for (Map.Entry<String, String> e : role.fields.entrySet()) {
            query.append('&').append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = request(serverUrl + "/questionnaire?" + query, null);
                    if (answer.optInt("code", -1) != 0) {
                        throw new IllegalStateException(answer.optString("msg"));
                    }
                    JSONObject data = answer.optJSONObject("data");
                    questionnaireInfo = data == null ? null : new QuestionnaireInfo(data);
                    if (handler != null) {
                        handler.onRefreshed(questionnaireInfo);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "fetch questionnaire failed", e);
                    if (handler != null) {
                        handler.onRefreshFailed(String.valueOf(e.getMessage()));
                    }
                }
            }
        }, "questionnaire-fetch").start();
    }

    /** A dialog with the questionnaire: "Submit" reports it answered, "Close" leaves it pending. */
    public void showQuestionnaireDialog(final Activity activity, int theme, int style) {
        final QuestionnaireInfo info = questionnaireInfo;
        if (info == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity, theme)
                .setTitle(info.title)
                .setMessage(info.getUrl())
                .setPositiveButton("Submit", null)
                .setNegativeButton("Close", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> submit(activity, dialog, info));
            }
        });
        dialog.show();
    }

    private void submit(final Activity activity, final Dialog dialog, final QuestionnaireInfo info) {
        final String body = "appId=" + encode(appId) + "&id=" + encode(info.id)
                + "&autoCloseUrl=" + encode(autoCloseUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = request(info.getCallbackUrl(), body);
                    if (answer.optInt("code", -1) != 0 || !autoCloseUrl.equals(answer.optString("redirect"))) {
                        Log.w(TAG, "questionnaire not taken: " + answer);
                        return;
                    }
                    info.finished = true;
                    activity.runOnUiThread(dialog::dismiss);
                    if (handler != null) {
                        handler.onFinished(info);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "submit questionnaire failed", e);
                }
            }
        }, "questionnaire-submit").start();
    }

    private static JSONObject request(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                return new JSONObject(out.toString("UTF-8"));
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
