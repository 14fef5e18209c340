/*
 * Stand-in for Firebase's token service (Firebase is not served): a Service whose onTokenRefresh
 * the push service calls when it issues a token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
