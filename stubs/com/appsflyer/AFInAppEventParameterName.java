/* Stand-in for AppsFlyer's event parameter names (see AppsFlyerLib): the ones the game sends. */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
