/*
 * Checks the notification paths. EleLocalMessageReceiver turns a broadcast with title and body
 * into notification 100 that opens AppActivity, and EleFirebaseMessagingService posts remote
 * messages as notification 1. The token flow stores a refreshed Firebase token in the Cocos2dx
 * preferences. Notifications are read back by id from the NotificationManager shadow. The After
 * hook withdraws the issued token so it can't reach other tests.
 */
package com.es.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.galtelor.free.AppActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Local reminders, remote messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void takeTokenBack() {
        FirebaseInstanceId.issueToken(null);
    }

    private static Notification posted(Context c, int id) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", which the remote message
        // check relies on.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void localReminder() {
        // Local reminders are posted under id 100 with auto-cancel set.
        new EleLocalMessageReceiver().onReceive(app, new Intent(EleLocalMessageReceiver.PushAction)
                .putExtra("title", "Reminder").putExtra("body", "Free cards"));
        Notification n = posted(app, 100);
        assertEquals("Reminder", text(n, Notification.EXTRA_TITLE));
        assertEquals("Free cards", text(n, Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remoteMessage() {
        EleFirebaseMessagingService s = Robolectric.buildService(EleFirebaseMessagingService.class).create().get();
        Bundle b = new Bundle();
        b.putString("gcm.notification.body", "Bonus");
        s.onMessageReceived(new RemoteMessage(b));
        // With only a body, a title is still filled in. Adding a "title" key replaces it, and
        // posting again under id 1 overwrites the earlier notification.
        assertNotEquals("null", text(posted(s, 1), Notification.EXTRA_TITLE));
        b.putString("title", "Hi");
        s.onMessageReceived(new RemoteMessage(b));
        assertEquals("Hi", text(posted(s, 1), Notification.EXTRA_TITLE));
        assertEquals("Bonus", text(posted(s, 1), Notification.EXTRA_TEXT));
    }

    @Test
    public void pushToken() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // With a package under the Play services name installed, Firebase initialises once, a
        // token is requested, and no error dialog appears, unlike in AppActivityTest.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Robolectric.buildActivity(AppActivity.class).setup().destroy();
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseApp").size());
        assertEquals("token requested", ShadowLog.getLogsForTag("FirebaseService").get(0).msg);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Runs AsyncTasks inline so the token refresh finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FirebaseInstanceId.issueToken("tok");
        // onTokenRefresh saves the issued token under FCMToken, and getNewFirebaseToken returns
        // the same value.
        Robolectric.buildService(EleFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals("tok", app.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0).getString("FCMToken", null));
        assertEquals("tok", EleFirebaseInstanceIdService.getNewFirebaseToken());
    }
}
