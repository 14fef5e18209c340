/* Stand-in for AppsFlyer's event names (see AppsFlyerLib): the ones the game sends. */
package com.appsflyer;

public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
}
