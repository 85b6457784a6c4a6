/*
 * Reports a purchase to AppsFlyer: the amounts, channel, item ID and currency go under the
 * library's in-app event parameter names and are logged as a PURCHASE event.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static void SendAFLogTracking(Context ctx, String amount, String amountStore, String channel, String itemID, String currencyCode){
        // Any exception is caught and only written through Utils.printLog, so a failed report
        // never reaches the caller.
        try {

            Map<String, Object> eventValue = new HashMap<String, Object>();
            // amount is sent as the price and amountStore as the revenue, both as the strings
            // passed in.
            eventValue.put(com.appsflyer.AFInAppEventParameterName.PRICE, amount);
            eventValue.put(com.appsflyer.AFInAppEventParameterName.REVENUE,amountStore) ;
            eventValue.put(com.appsflyer.AFInAppEventParameterName.CONTENT_TYPE, channel);
            eventValue.put(com.appsflyer.AFInAppEventParameterName.CONTENT_ID, itemID );
            eventValue.put(com.appsflyer.AFInAppEventParameterName.CURRENCY,currencyCode);

            String eventPurchase = com.appsflyer.AFInAppEventType.PURCHASE;
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(ctx, eventPurchase,eventValue);
            Utils.printLog("AFInAppEventType.PURCHASE: sent");
        } catch (Exception ex) {
            Utils.printLog("ERROR_AFInAppEventType.PURCHASE: "+ex.getMessage());
        }
    }
}
