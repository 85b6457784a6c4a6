/*
 * Forwards every framework callback to Unity. Each method builds a JSON object from its arguments
 * and sends it through the adapter to the Unity function of the same name. Loose values go through
 * the pair helper and pay results through PayResult.toJson. Both paths end in one sender, which
 * logs each message and drops it when no adapter is set.
 */
package com.syverio.client.api.unity3d;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.callback.XGMessageCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's one callback object: every result is sent to the Unity function named as the
 * callback method, with a JSON object as message.
 */
public class SYVERIOUnity3DCallBack implements UserCallBack, XGMessageCallBack, XGGenericCallBack,
        QuestionnaireCallBack, PayCallBack, ExitCallBack, ShareCallBack {
    /**
     * May be null; then every message is logged and dropped, not queued.
     */
    private IUnity3DAdapter adapter;

    public SYVERIOUnity3DCallBack(IUnity3DAdapter adapter) {
        this.adapter = adapter;
    }

    /** keysAndValues are pairs (key, value); a null value leaves its key out. */
    private void send(String function, Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            // Reads two items at a time and stops when no value follows, so an odd trailing key is
            // ignored. With no pairs, as for doExit, the message is {}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                // Values are boxed, so code 0 becomes the JSON number 0 and hasQuestionnaire
                // becomes a JSON boolean. A JSONObject or JSONArray value is nested as structure,
                // not as a quoted string.
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            send(function, json);
        } catch (JSONException e) {
            XGLog.e("build message for unity " + function + " failed", e);
        }
    }

    private void send(String function, JSONObject json) {
        // Logged before the adapter check, so a dropped message still shows its content in the
        // log.
        XGLog.i("send to unity " + function + ": " + json);
        if (adapter == null) {
            XGLog.e("no unity adapter, message dropped");
            return;
        }
        adapter.sendToUnity(function, json.toString());
    }

    /**
     * Pay callbacks send only the result, never the PayInfo argument. Unity can tell the order
     * apart only by gameTradeNo and xgTradeNo inside the result.
     */
    private void sendPay(String function, PayResult result) {
        try {
            send(function, result.toJson());
        } catch (JSONException e) {
            XGLog.e("build message for unity " + function + " failed", e);
        }
    }

    @Override
    public void onInitSuccess(int code, String msg, String channelCode) {
        send("onInitSuccess", "code", code, "msg", msg, "channelCode", channelCode);
    }

    @Override
    public void onInitFail(int code, String msg, String channelCode) {
        send("onInitFail", "code", code, "msg", msg, "channelCode", channelCode);
    }

    @Override
    public void onLoginSuccess(int code, String authInfo) {
        send("onLoginSuccess", "code", code, "authInfo", authInfo);
    }

    @Override
    public void onLoginFail(int code, String msg, String channelCode) {
        send("onLoginFail", "code", code, "msg", msg, "channelCode", channelCode);
    }

    @Override
    public void onLogoutFinish(int code, String msg) {
        send("onLogoutFinish", "code", code, "msg", msg);
    }

    @Override
    public void onXGGenericCallBack(int code, String customInfo, Object result) {
        // result keeps its JSON type: a String stays a string, and a JSONObject stays an object
        // inside the message.
        send("onXGGenericCallBack", "code", code, "customInfo", customInfo, "result", result);
    }

    @Override
    public void onQuestionnaireRefresh(boolean hasQuestionnaire, String url) {
        send("onQuestionnaireRefresh", "hasQuestionnaire", hasQuestionnaire, "url", url);
    }

    @Override
    public void onQuestionnaireFinish(String url) {
        send("onQuestionnaireFinish", "url", url);
    }

    @Override
    public void onPayCancel(PayInfo info, PayResult result) {
        sendPay("onPayCancel", result);
    }

    @Override
    public void onPayFail(PayInfo info, PayResult result) {
        sendPay("onPayFail", result);
    }

    @Override
    public void onPayOthers(PayInfo info, PayResult result) {
        sendPay("onPayOthers", result);
    }

    @Override
    public void onPayProgress(PayInfo info, PayResult result) {
        sendPay("onPayProgress", result);
    }

    @Override
    public void onPaySuccess(PayInfo info, PayResult result) {
        sendPay("onPaySuccess", result);
    }

    @Override
    public void doExit() {
        // Sends an empty object, so the function name alone carries the event.
        send("doExit");
    }

    @Override
    public void onNoChannelExiter() {
        send("onNoChannelExiter");
    }

    @Override
    public void onShareSuccess(String msg) {
        send("onShareSuccess", "msg", msg);
    }

    @Override
    public void onShareFail(String msg) {
        send("onShareFail", "msg", msg);
    }
}
