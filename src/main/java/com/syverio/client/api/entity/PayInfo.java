/*
 * Holds one pay request read from the game's JSON. OrderService.createOrder posts its values to
 * the recharge server, and the pay callbacks receive it back beside the PayResult.
 */
package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game asks to pay, from its JSON (keys named as the getters). Amounts are in cents.
 */
public class PayInfo {
    private String roleId = "";
    private String serverId = "";
    private String productId = "";
    private String productName = "";
    private String gameTradeNo = "";
    private int payAmount;
    private int totalAmount;

    /**
     * A missing key never fails the parse, because optString gives "" and optInt gives 0. For
     * example, {"productId":"gem60"} yields payAmount 0 and totalAmount 0, with every other text
     * empty.
     */
    public static PayInfo parseJson(JSONObject json) throws JSONException {
        PayInfo info = new PayInfo();
        info.roleId = json.optString("roleId");
        info.serverId = json.optString("serverId");
        info.productId = json.optString("productId");
        info.productName = json.optString("productName");
        info.gameTradeNo = json.optString("gameTradeNo");
        info.payAmount = json.optInt("payAmount");
        info.totalAmount = json.optInt("totalAmount");
        return info;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }
}
