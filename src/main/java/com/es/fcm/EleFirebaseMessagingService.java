/*
 * Turns each incoming Firebase message into a notification that opens AppActivity. The title comes
 * from the "title" data key, falling back to a fixed default, and the body comes from the
 * notification payload, or is empty when there is none.
 */
package com.es.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galtelor.free.AppActivity;
import com.galtelor.free.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class EleFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FirebaseMessaging";
	/**
	 * Every remote message is posted under this one ID, so a new one replaces the previous
	 * notification instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 1;

	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// The title is replaced only when the data payload holds a "title" key.
		String title = "Bingo Adventure";
		String body = "";
		// Check if message contains a data payload with a title.
		if (remoteMessage.getData().containsKey("title")) {
			title = remoteMessage.getData().get("title");
			Log.d(TAG, "Message data payload: " + title);
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			body = remoteMessage.getNotification().getBody();
			Log.d(TAG, "Message Notification Body: " + body);
		}

		sendNotification(title, body);
	}

	/**
	 * The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so all these notifications
	 * share one intent that is updated in place. Default sound is added, and auto-cancel removes
	 * the notification once it is tapped.
	 */
	private void sendNotification(String title, String msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, AppActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(title)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setContentText(msg)
			.setLights(Color.BLUE, 1, 1)
			.setSound(soundUri);
		mBuilder.setContentIntent(contentIntent);
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFICATION_ID, noti);
	}
}
