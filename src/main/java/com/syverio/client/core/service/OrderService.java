/*
 * Talks to the recharge server on a new background thread per call. createOrder sends the app id
 * and the last login's auth token with the order. A code of 0 reaches the OrderCallBack; any other
 * answer or exception reaches onPayFail, both on the UI thread. cancelOrder only logs its outcome.
 */
package com.syverio.client.core.service;

import android.app.Activity;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.data.utils.HttpUtil;
import com.syverio.client.data.utils.XGTraceUtils;

import org.json.JSONObject;

/**
 * Orders on the recharge server (config XgRechargeUrl): createOrder posts the game's order and
 * hands the server's order to the OrderCallBack on the UI thread; a refused or failed request
 * reaches the PayCallBack as onPayFail. cancelOrder tells the server that an order was dropped.
 */
public class OrderService {
    private static final String CONFIG_KEY_XG_RECHARGE_URL = "XgRechargeUrl";
    /**
     * 30 * 1000 = 30000, passed to HttpUtil.httpPost as its timeout on every request.
     */
    private static final int HTTP_TIMEOUT = 30 * 1000;
    /**
     * Code of the PayResult given to onPayFail for each failed order creation.
     */
    private static final int PAY_FAIL = 2000;

    public static void createOrder(final String channelId, final String planId, final Activity activity,
                                   final String gameId, final PayInfo payInfo, final OrderCallBack orderCallBack,
                                   final PayCallBack payCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code;
                String msg;
                try {
                    JSONObject params = new JSONObject();
                    params.put("appId", XGInfo.getXGAppId());
                    params.put("channelId", channelId);
                    params.put("planId", planId);
                    params.put("gameId", gameId);
                    // Token of the last login, taken from XGInfo. It is null before any login, and
                    // then put leaves the key out.
                    params.put("token", XGInfo.getAuthToken());
                    params.put("serverId", payInfo.getServerId());
                    params.put("roleId", payInfo.getRoleId());
                    params.put("productId", payInfo.getProductId());
                    params.put("productName", payInfo.getProductName());
                    params.put("payAmount", payInfo.getPayAmount());
                    params.put("totalAmount", payInfo.getTotalAmount());
                    params.put("gameTradeNo", payInfo.getGameTradeNo());
                    JSONObject result = post("/order/create", params);
                    // A missing code reads as -1, so only an explicit 0 counts as a created order.
                    if (result.optInt("code", -1) == 0) {
                        final CreateOrderResponse response = new CreateOrderResponse(result);
                        XGLog.i("order created, tradeNo: " + response.getTradeNo());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderCallBack.onOrderCreated(payInfo, response);
                            }
                        });
                        // Returns early so that the failure path below never runs for a created
                        // order.
                        return;
                    }
                    // Stores the server's code as text, which is "null" when the answer has no
                    // code. For example, {"code":1001,"msg":"sold out"} gives PayResult(2000,
                    // "Create order failed", gameTradeNo, null, "1001", "sold out").
                    code = String.valueOf(result.opt("code"));
                    msg = result.optString("msg");
                } catch (Exception e) {
                    // Network errors and a non-JSON reply land here. channelCode is "" to set them
                    // apart from a refusal by the server.
                    code = "";
                    msg = String.valueOf(e);
                }
                XGLog.w("create order failed, code: " + code + " msg: " + msg);
                final PayResult payResult = new PayResult(PAY_FAIL, "Create order failed",
                        payInfo.getGameTradeNo(), null, code, msg);
                // Both outcomes reach the game on the activity's UI thread, so neither callback
                // runs on the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payCallBack.onPayFail(payInfo, payResult);
                    }
                });
            }
        }, "syverio-order").start();
    }

    public static void cancelOrder(final String channelId, final String planId,
                                   final CreateOrderResponse createOrderResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("appId", XGInfo.getXGAppId());
                    params.put("channelId", channelId);
                    params.put("planId", planId);
                    // A null trade number leaves the key out of the request.
                    params.put("tradeNo", createOrderResponse.getTradeNo());
                    JSONObject result = post("/order/cancel", params);
                    // Fire-and-forget: the answer is only logged, and no callback is told.
                    XGLog.i("cancel order " + createOrderResponse.getTradeNo() + ": " + result);
                } catch (Exception e) {
                    XGLog.w("cancel order failed " + e);
                }
            }
        }, "syverio-order").start();
    }

    private static JSONObject post(String path, JSONObject params) throws Exception {
        String url = XGInfo.getValue(CONFIG_KEY_XG_RECHARGE_URL) + path;
        // The body is the text XGTraceUtils.getPostParamsByJson makes from params, sent as UTF-8
        // bytes.
        byte[] body = XGTraceUtils.getPostParamsByJson(params).getBytes("UTF-8");
        // A reply that is not a JSON object throws here, and createOrder turns that into
        // onPayFail.
        return new JSONObject(HttpUtil.httpPost(body, url, HTTP_TIMEOUT));
    }
}
