/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer): sends nothing; it takes the app's settings (dev key,
 * start, debug flag, uninstall token, session gap) without use and keeps every event logged, name and values, for
 * tests to read.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    /** One logged event: its name and a copy of its values as they were when logged. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private String uid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void start(Context context) {
    }

    public void setDebugLog(boolean enabled) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // A null map throws NullPointerException here; the AppsFlyer SDK accepts null for an event
        // without values.
        events.add(new Event(eventName, new HashMap<String, Object>(eventValues)));
    }

    /** The install id, made once per process in AppsFlyer's form (time of first use, a dash, a random number). */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
