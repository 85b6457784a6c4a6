/*
 * Reads the recharge server's answer to a created order, keeping the trade number and the prepay
 * id. OrderService hands the response to the OrderCallBack.
 */
package com.syverio.client.core.entity;

import org.json.JSONObject;

/**
 * The recharge server's answer to a created order: {"code":0,"msg":..,"tradeNo":..,"data":{"prepayId":..}}.
 */
public class CreateOrderResponse {
    private String tradeNo;
    /**
     * Never null: without a "data" object, getData still returns a Data whose prepayId is null.
     */
    private Data data = new Data();

    public CreateOrderResponse(JSONObject json) {
        tradeNo = json.optString("tradeNo", null);
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            data.prepayId = dataJson.optString("prepayId", null);
        }
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String prepayId;

        public String getPrepayId() {
            return prepayId;
        }
    }
}
