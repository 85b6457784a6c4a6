/* Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (com.appsflyer): the app passes none (null), so it has no members. */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
