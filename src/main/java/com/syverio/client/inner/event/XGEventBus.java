package com.syverio.client.inner.event;

import com.syverio.client.api.utils.XGLog;

/**
 * In-process event bus. Nothing in this program subscribes to its events, so post only logs them.
 */
public class XGEventBus {
    /**
     * Created eagerly, so instance() needs no lock.
     */
    private static final XGEventBus INSTANCE = new XGEventBus();

    public static XGEventBus instance() {
        return INSTANCE;
    }

    public void post(Object event) {
        // A null event throws here.
        XGLog.d("post event " + event.getClass().getSimpleName());
    }
}
