/*
 * Stand-in for the Adjust attribution SDK (it reports to its maker's servers, which no machine here
 * may reach): each call and its values go to the log under the tag "Adjust".
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config.appToken + " " + config.environment + " " + config.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken
                + (event.currency == null ? "" : " " + event.revenue + " " + event.currency));
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
