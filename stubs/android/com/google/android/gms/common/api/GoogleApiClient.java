/*
 * Stand-in for Google Play services (base): the API client. Calls made through it wait until it is connected
 * (connect() at the host's onStart), then run on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final Object signInOptions;
    private final List<Runnable> waiting = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context, Object signInOptions) {
        this.context = context;
        this.signInOptions = signInOptions;
    }

    public Context getContext() {
        return context;
    }

    /** The options given with the sign-in API (a GoogleSignInOptions), or null. */
    public Object getSignInOptions() {
        return signInOptions;
    }

    public void connect() {
        connected = true;
        for (Runnable call : waiting) {
            main.post(call);
        }
        waiting.clear();
    }

    public void disconnect() {
        connected = false;
    }

    /** Runs a call once the client is connected. */
    public void enqueue(Runnable call) {
        if (connected) {
            main.post(call);
        } else {
            waiting.add(call);
        }
    }

    public static final class Builder {
        private final Context context;
        private Object signInOptions;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The api argument is ignored and the last options win, unlike the library, which keeps
         * options per API.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, signInOptions);
        }
    }
}
