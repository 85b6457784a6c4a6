package com.syverio.client.inner.event;

import com.syverio.client.api.utils.XGLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus: post hands an event to every registered subscriber, on the poster's
 * thread.
 */
public class XGEventBus {
    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final XGEventBus INSTANCE = new XGEventBus();

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    public static XGEventBus instance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void post(Object event) {
        XGLog.d("post event " + event.getClass().getSimpleName());
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
