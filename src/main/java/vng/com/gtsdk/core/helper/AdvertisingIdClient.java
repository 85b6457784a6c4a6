/*
 * getAdvertisingIdInfo binds to the service and waits on the Connection's one-slot queue. The
 * binder arrives through the connection callback, which runs on the main thread. It then sends one
 * raw transaction that starts with the interface token, reads the id string from the reply, and
 * unbinds on every path after a successful bind. The Connection only hands the binder from that
 * callback to the waiting thread.
 */
package vng.com.gtsdk.core.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Google Play services advertising id service, by
 * binding to it. It blocks, so it must not run on the main thread.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The binder is delivered on the main thread, so waiting here on that thread could never
        // receive it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Connection connection = new Connection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // When the bind fails there is nothing to unbind, so the exception is thrown before
            // the try.
            throw new IOException("Google Play services not available");
        }
        try {
            // Waits at most 10 seconds; null means the service never connected in time.
            IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_INTERFACE);
                // Transaction 1 of the service returns the id.
                binder.transact(1, data, reply, 0);
                // This rethrows an exception the service wrote into the reply, before the string
                // is read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    private static final class Connection implements ServiceConnection {
        /**
         * Capacity is one and offer does not block, so a second connection callback is dropped and
         * never stalls the main thread.
         */
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, so the caller ends in the timeout.
            if (service != null) {
                binders.offer(service);
            }
        }

        /**
         * Disconnection is not tracked; a binder that has died makes transact throw, and that
         * exception reaches the caller.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
