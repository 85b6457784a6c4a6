/*
 * Routes lifecycle events to GTLifecycleListener with direct calls: ON_START calls
 * onMoveToForeground, ON_STOP calls onMoveToBackground, and other events are ignored.
 */
package vng.com.gtsdk.core.helper;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GTLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final GTLifecycleListener mReceiver;

    GTLifecycleListener_LifecycleAdapter(GTLifecycleListener receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The listener has no ON_ANY handlers, so the onAny pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a MethodCallsLogger is given, approveCall lets each method run at most once per
            // dispatch; without a logger the call always goes through.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
