package com.syverio.client.inner.event.type.player;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

/**
 * Posted on the event bus when a pay succeeded.
 */
public class XGPlayerOnPaySuccessEvent {
    private final PayInfo payInfo;
    private final PayResult payResult;

    public XGPlayerOnPaySuccessEvent(PayInfo payInfo, PayResult payResult) {
        this.payInfo = payInfo;
        this.payResult = payResult;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public PayResult getPayResult() {
        return payResult;
    }
}
