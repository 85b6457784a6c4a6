/* Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (com.appsflyer): the event value keys the app uses. */
package com.appsflyer;

public interface AFInAppEventParameterName {
    String PRICE = "af_price";
    String REVENUE = "af_revenue";
    String CONTENT_TYPE = "af_content_type";
    String CONTENT_ID = "af_content_id";
    String CURRENCY = "af_currency";
}
