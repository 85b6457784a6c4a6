/*
 * Receives a created order on the activity's UI thread once OrderService.createOrder succeeds.
 */
package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

public interface OrderCallBack {
    void onOrderCreated(PayInfo payInfo, CreateOrderResponse createOrderResponse);
}
