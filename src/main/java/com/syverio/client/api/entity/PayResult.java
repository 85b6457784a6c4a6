/*
 * Carries a pay outcome to the PayCallBack methods. OrderService builds one when order creation
 * fails, and toJson is the whole message SYVERIOUnity3DCallBack sends to Unity for every pay
 * callback.
 */
package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a pay: code (XGErrorCode.SUCCESS or a failure code), message, the game's and XG's
 * trade numbers, and what the payment channel answered.
 */
public class PayResult {
    private int code;
    private String msg;
    private String gameTradeNo;
    private String xgTradeNo;
    private String channelCode;
    private String channelMsg;

    /**
     * Leaves xgTradeNo, channelCode and channelMsg null, so toJson of such a result holds only
     * code, msg and gameTradeNo. msg and gameTradeNo are also dropped when they are null.
     */
    public PayResult(int code, String msg, String gameTradeNo) {
        this(code, msg, gameTradeNo, null, null, null);
    }

    public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo, String channelCode, String channelMsg) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
        this.xgTradeNo = xgTradeNo;
        this.channelCode = channelCode;
        this.channelMsg = channelMsg;
    }

    /**
     * Only code, msg and channelMsg can change after construction; the trade numbers and
     * channelCode stay as the constructor set them.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setChannelMsg(String channelMsg) {
        this.channelMsg = channelMsg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getXgTradeNo() {
        return xgTradeNo;
    }

    /**
     * {"code":..,"msg":..,"gameTradeNo":..,"xgTradeNo":..,"channelCode":..,"channelMsg":..};
     * null values are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // code is a primitive int, so it is the one key every toJson result contains.
        json.put("code", code);
        json.put("msg", msg);
        json.put("gameTradeNo", gameTradeNo);
        json.put("xgTradeNo", xgTradeNo);
        json.put("channelCode", channelCode);
        json.put("channelMsg", channelMsg);
        return json;
    }
}
