/*
 * Keeps the current Firebase registration token in a static field. onTokenRefresh stores a new
 * token and writes it under "FCMToken" on a background thread, and getNewFirebaseToken asks
 * Firebase again while the cached value is null or empty.
 */
package com.es.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EleFirebaseInstanceIdService extends FirebaseInstanceIdService {
	static final String TAG = "FirebaseService";

	private static String fcmToken = "";

	@Override
	public void onTokenRefresh() {
		fcmToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token");
		saveRegistrationInLocal();
	}

	public static String getNewFirebaseToken() {
		if (null == fcmToken || fcmToken.isEmpty()) {
			fcmToken = FirebaseInstanceId.getInstance().getToken();
		}
		Log.d(TAG, "token requested");
		return fcmToken;
	}
	private void saveRegistrationInLocal() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs through AsyncTask so the store happens off the calling thread.
				Cocos2dxHelper.setStringForKey("FCMToken", fcmToken);
				return null;
			}
		}.execute(null, null, null);
	}
}
