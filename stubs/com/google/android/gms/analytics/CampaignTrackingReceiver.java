/*
 * Stand-in for Google Analytics' install-referrer receiver (not served): it logs each broadcast
 * under the tag "CampaignTrackingReceiver".
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs; no campaign is recorded.
        Log.i("CampaignTrackingReceiver", "onReceive " + intent);
    }
}
