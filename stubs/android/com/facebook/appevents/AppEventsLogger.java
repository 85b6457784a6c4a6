/* Stand-in for the Facebook SDK: the app-events logger; it keeps what it logs (FacebookStandIn.events()). */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookStandIn;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Unlike the SDK, which queues events for upload, this only adds the event to
     * FacebookStandIn's list.
     */
    public void logEvent(String eventName, Bundle parameters) {
        FacebookStandIn.logEvent(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        FacebookStandIn.logEvent(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        FacebookStandIn.logEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }
}
