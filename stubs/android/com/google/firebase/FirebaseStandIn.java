/*
 * Stand-in for Firebase: what the Firebase stand-ins keep for tests to read (the analytics events logged), and the
 * reset between tests. Nothing outside tests calls the public methods except FirebaseAnalytics (logEvent).
 */
package com.google.firebase;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseStandIn {
    /** One event logged through FirebaseAnalytics. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    private static final List<Event> events = new ArrayList<>();

    private FirebaseStandIn() {
    }

    /** Events logged through FirebaseAnalytics, oldest first. */
    public static List<Event> events() {
        return events;
    }

    public static void reset() {
        events.clear();
    }

    /** Called by FirebaseAnalytics. */
    public static void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }
}
