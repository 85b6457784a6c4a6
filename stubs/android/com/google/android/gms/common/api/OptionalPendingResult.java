/* Stand-in for Google Play services (base): a result that arrives later, through the client once connected. */
package com.google.android.gms.common.api;

import java.util.concurrent.Callable;

public class OptionalPendingResult<R extends Result> {
    private final GoogleApiClient client;
    private final Callable<R> work;

    public OptionalPendingResult(GoogleApiClient client, Callable<R> work) {
        this.client = client;
        this.work = work;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        client.enqueue(() -> {
            try {
                callback.onResult(work.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
