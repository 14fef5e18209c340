/*
 * Schedules, cancels and shows local reminder notifications. startLocalMessagePush sets five
 * alarms, 3, 24, 48, 72 and 168 hours ahead, each carrying a title and text. When an alarm fires,
 * onReceive gets the broadcast and posts the notification. Each alarm is keyed by its own request
 * code, so scheduling again replaces alarms and cancelLocalMessagePush removes them.
 */
package com.es.fcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.galtelor.free.AppActivity;
import com.galtelor.free.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class EleLocalMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MessageService";
    /**
     * Used both as the ID of the shown notification and as the base of the alarm request codes.
     */
    private static final int LOCAL_NOTIFY_ID = 100;

    public static final String PushAction = "com.es.fcm.EleLocalMessageReceiver.ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action set by startLocalMessageNotify is handled; other broadcasts are ignored.
        if (intent.getAction().equals(PushAction)) {
            // receive message and show notification
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("body");
            sendNotification(context, title, msg);
        }

    }

    /**
     * Shares ID 100 for every local notification, so a later reminder replaces the previous one;
     * it is separate from the ID used for remote messages.
     */
    public static void sendNotification(Context ctx, String title, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(ctx, AppActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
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
        mNotificationManager.notify(LOCAL_NOTIFY_ID, noti);
    }

    public static void startLocalMessagePush() {
        // Scheduling is skipped when the stored "switch_of_notice" flag is false; the flag
        // defaults to true.
        boolean isOpenNotice = Cocos2dxHelper.getBoolForKey("switch_of_notice", true);

        if (isOpenNotice) {
            // Hours before each reminder; the push_tips array must hold at least five entries, one
            // per slot, or notice[i] throws.
            int[] time = {3, 24, 48, 72, 168};
            String title = Cocos2dxActivity.getContext().getString(R.string.app_name);
            String[] notice = Cocos2dxActivity.getContext().getResources().getStringArray(R.array.push_tips);
            for (int i = 0; i < time.length; i++) {
                startLocalMessageNotify( i, title, notice[i], time[i] * 3600);
            }
        }
    }

    public static void cancelLocalMessagePush(){
        // Five slots, matching the five delays, so codes 100 to 104 are cancelled.
        for (int i = 0; i < 5; i++) {
            cancelLocalMessageNotify( i);
        }
    }


    private static void startLocalMessageNotify(int id, String title, String body, int triggerAtSeconds) {
        // Example: 168 hours is 604800 seconds, or 604,800,000 ms added to the current time.
        long triggerAtTime = triggerAtSeconds * 1000 + System.currentTimeMillis();
        Intent intent = new Intent(Cocos2dxActivity.getContext(), EleLocalMessageReceiver.class);
        intent.setAction(PushAction);
        intent.putExtra("id", LOCAL_NOTIFY_ID);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        // The request code is id + 100, so slots 0 to 4 map to codes 100 to 104, and
        // FLAG_UPDATE_CURRENT makes a repeat call replace the extras of the matching alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Cocos2dxActivity.getContext(), id + LOCAL_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Cocos2dxActivity.getContext().getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; it is delivered when the device is next awake.
        am.set(AlarmManager.RTC, triggerAtTime, pendingIntent);
    }

    private static void cancelLocalMessageNotify(int id) {
        Intent intent = new Intent(Cocos2dxActivity.getContext(), EleLocalMessageReceiver.class);
        intent.setAction(PushAction);
        // Cancelling matches on the request code, target class and action, which is why the extras
        // are not set here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Cocos2dxActivity.getContext(), id + LOCAL_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Cocos2dxActivity.getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
