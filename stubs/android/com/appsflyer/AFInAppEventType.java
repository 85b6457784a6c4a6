/* Stand-in for the AppsFlyer SDK's AFInAppEventType (com.appsflyer): the event names the app uses. */
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
