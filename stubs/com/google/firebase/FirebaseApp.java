/*
 * Stand-in for Firebase's app entry point (Firebase is not served): initializeApp logs the call
 * under the tag "FirebaseApp".
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp");
        return new FirebaseApp();
    }
}
