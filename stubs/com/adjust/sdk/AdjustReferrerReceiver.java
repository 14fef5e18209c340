/*
 * Stand-in for Adjust's install-referrer receiver (see Adjust): it logs each broadcast under the
 * tag "AdjustReferrerReceiver".
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AdjustReferrerReceiver", "onReceive " + intent);
    }
}
