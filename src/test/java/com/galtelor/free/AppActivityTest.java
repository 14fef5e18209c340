/*
 * Checks AppActivity's lifecycle work. Launch puts a Cocos2dxGLSurfaceView in the content view,
 * adds one activity-result listener, starts NetworkService, locks landscape and keeps the screen
 * on. Pause schedules reminder alarms and resume cancels them, while destroy stops the service and
 * drops the BillingManager instance. The permission tests drive READ_PHONE_STATE through request
 * code 101 and rationale dialogs, with answers reaching the game through ShadowManager. tearDown
 * skips destroy when a test already destroyed the activity.
 */
package com.galtelor.free;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.es.billing.BillingManager;
import com.es.billing.ShadowManager;
import com.es.fcm.EleLocalMessageReceiver;
import com.es.utils.NetworkService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManager.class)
public class AppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private int listeners = Cocos2dxHelper.getOnActivityResultListeners().size();

    @Before
    public void launch() {
        ShadowManager.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (!activity.isDestroyed()) controller.destroy();
    }

    @Test
    public void launchSetsUpTheGame() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(listeners + 1, Cocos2dxHelper.getOnActivityResultListeners().size());
        assertEquals(NetworkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // no Play services here: the dialog shows and Firebase is skipped
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseApp").isEmpty());
    }

    @Test
    public void pauseSchedulesRemindersAndResumeCancelsThem() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        controller.pause();
        List<String> tips = Arrays.asList(app.getResources().getStringArray(R.array.push_tips));
        // Delays in hours, in the same order as push_tips: an alarm 24 hours ahead must carry
        // tips[1].
        List<Long> hours = Arrays.asList(3L, 24L, 48L, 72L, 168L);
        assertEquals(5, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(EleLocalMessageReceiver.PushAction, intent.getAction());
            // Whole hours from now, by integer division of the millisecond gap by 3600000.
            long hour = (alarm.triggerAtTime - ShadowSystem.currentTimeMillis()) / 3600000;
            assertEquals(tips.get(hours.indexOf(hour)), intent.getStringExtra("body"));
        }
        controller.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Resume removes every alarm and also logs through AppEventsLogger.
        assertFalse(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());

        // With switch_of_notice false, pause schedules nothing.
        app.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0).edit().putBoolean("switch_of_notice", false).commit();
        controller.pause();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void destroyStopsTheServiceAndReleasesBilling() {
        BillingManager billing = BillingManager.getInstance();
        controller.pause().stop().destroy();
        assertEquals(NetworkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroy released the old singleton, so getInstance builds a new one; onDestroy releases
        // that one too.
        BillingManager fresh = BillingManager.getInstance();
        assertNotSame(billing, fresh);
        fresh.onDestroy();
    }

    private void answer(int grant) {
        // 101 is the request code the activity uses for this permission, and the result array
        // holds one entry per permission.
        activity.onRequestPermissionsResult(101, new String[]{READ_PHONE_STATE}, new int[]{grant});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog clickDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest dialog's message contains the text, then clicks its positive
        // button.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void permissionIsAskedAndTheAnswerReachesTheGame() {
        assertFalse(AppActivity.hasAllPermissionNeed());
        // The permission is requested at launch.
        assertEquals(READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        answer(-1);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        assertTrue(AppActivity.hasAllPermissionNeed());
        answer(0);
        assertEquals(Arrays.asList("nativeDoesUserAllowTheNeededPermissions:true", "nativeDoesUserAllowTheNeededPermissions:true"), ShadowManager.calls);
    }

    @Test
    public void rationaleFlowOfOtherPackages() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        AppActivity.showRequestPermissionRationale(READ_PHONE_STATE);
        // While the rationale flag is on, the ALLOW dialog's button requests the permission again.
        clickDialog("Please ALLOW");
        assertEquals(READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AppActivity.showRequestPermissionRationale(READ_PHONE_STATE);
        pm.setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        AppActivity.showRequestPermissionRationale(READ_PHONE_STATE);
        // With the flag off, a SETTING dialog appears, and after the click its positive button
        // reads QUIT GAME.
        assertEquals("QUIT GAME", clickDialog("SETTING").getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(Arrays.asList("nativeDoesUserAllowTheNeededPermissions:false", "nativeDoesUserAllowTheNeededPermissions:false"), ShadowManager.calls);
    }
}
