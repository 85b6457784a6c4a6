package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

/**
 * Answer of the billing server to a createOrder request.
 */
public interface CreateOrderCallback {
    void createSuccess(OrderEntity orderEntity);

    void createFail(String message);
}
