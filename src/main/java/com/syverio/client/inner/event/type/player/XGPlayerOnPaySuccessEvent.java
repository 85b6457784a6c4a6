package com.syverio.client.inner.event.type.player;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

/**
 * Posted on the event bus when a pay succeeded.
 */
public class XGPlayerOnPaySuccessEvent {
    public XGPlayerOnPaySuccessEvent(PayInfo payInfo, PayResult payResult) {
    }
}
