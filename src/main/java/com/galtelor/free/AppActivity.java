/*
 * Runs the game's Cocos2d-x activity and ties the platform services to its lifecycle. onCreate
 * starts billing, a network service, Facebook, Firebase when Play Services are present, Adjust and
 * AppsFlyer. Pause, resume, destroy and activity results are passed on to push scheduling,
 * PluginMgr, Facebook and billing. The static permission helpers ask for READ_PHONE_STATE and
 * report the final answer to Manager.doesUserAllowTheNeededPermissions, using the static flag
 * hasShowDenyTips so the explanation dialog is shown only once per process.
 */
package com.galtelor.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.es.analytis.PluginAdjust;
import com.es.analytis.PluginAppsFlyer;
import com.es.analytis.PluginMgr;
import com.es.billing.BillingManager;
import com.es.billing.Manager;
import com.es.facebook.FBHandler;
import com.es.fcm.EleFirebaseInstanceIdService;
import com.es.fcm.EleLocalMessageReceiver;
import com.es.utils.NetworkService;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity{
    /**
     * Matches the request code checked in onRequestPermissionsResult; results with any other code
     * are ignored there.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 101;
    /**
     * Stays true for the rest of the process once the explanation dialog has been shown.
     */
    private static boolean hasShowDenyTips = false;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with a 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.addOnActivityResultListener(BillingManager.getInstance().getResultListener());

        Intent intent = new Intent(this, NetworkService.class);
        startService(intent);

        FBHandler.getInstance().init(getApplication());

        // Firebase cloud messaging
        if (checkPlayServices())
        {
            //Get Firebase instance
            FirebaseApp.initializeApp(this);
            //Get Token
            EleFirebaseInstanceIdService.getNewFirebaseToken();
        }

        // Force orientation landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Adjust
        PluginAdjust.initAdjust(this);
        // initAdjust must come first: it sets the flag that loginEvent checks, so the reverse
        // order would drop the login event.
        PluginAdjust.loginEvent();

        //AppsFlyer
        PluginAppsFlyer.initAppsFlyer(this);
        // As with Adjust, initialisation runs before its login event.
        PluginAppsFlyer.loginEvent();
    }

    @Override
    protected void onPause() {
        // The local push is scheduled before pausing and cancelled again in onResume, so these
        // messages are only pending while the game is in the background.
        EleLocalMessageReceiver.startLocalMessagePush();
        PluginMgr.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EleLocalMessageReceiver.cancelLocalMessagePush();
        AppEventsLogger.activateApp(getApplication());

        PluginMgr.onResume();
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent(this, NetworkService.class);
        // Stops the service started in onCreate.
        stopService(intent);

        // Release the billing service connection.
        BillingManager.getInstance().onDestroy();

        PluginMgr.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook's callback manager gets the result before PluginMgr.
        FBHandler.getInstance().getCallbackManager().onActivityResult(requestCode,resultCode,data);

        PluginMgr.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Returns false without checking when BillingManager.isAmazon() is true, so Firebase is not
     * set up then. Otherwise it returns true only when Play Services report SUCCESS; when the
     * problem is one the user can resolve, the platform's resolution dialog is shown, but onCreate
     * still skips Firebase for this launch.
     */
    public boolean checkPlayServices() {
        boolean ret = false;
        if (!BillingManager.getInstance().isAmazon()) {
            // Check Google Play Services
            int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if(googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                ret =true;
            }
        }
        return ret;
    }

    /**
     * Returns true before Android 6.0 (API 23), where permissions are granted at install. On newer
     * systems it returns false and asks for READ_PHONE_STATE when that is not granted; the answer
     * arrives later in onRequestPermissionsResult, not from this call.
     */
    public static boolean hasAllPermissionNeed(){
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int res = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE);
            if (res != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(),
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                ret =  false;
            }

        }

        return  ret;
    }

    /**
     * Called after a denial. Here, shouldShowRequestPermissionRationale being false means the
     * system will not show the prompt again, so the player only gets a dialog whose one button
     * reports refusal. When it is true, the first denial shows an explanation whose OK asks again,
     * and any later denial reports refusal at once.
     */
    public static void showRequestPermissionRationale(final String permission){
        if (!ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), permission) ) {
            String msg = "\"SETTING\u2014PERMISSTION\" to allow. Wish you could play and enjoy Bingo Adventure!";
            // The Holo Light wrapper gives the dialog that theme regardless of the activity's own.
            Context context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light);
            new AlertDialog.Builder(context)
                    .setTitle(Cocos2dxActivity.getContext().getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton("QUIT GAME",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Manager.doesUserAllowTheNeededPermissions(false);
                                }
                            }).setCancelable(false).create().show();
        }else {
            if (hasShowDenyTips) {
                Manager.doesUserAllowTheNeededPermissions(false );
            }else {
                hasShowDenyTips = true;
                String msg = "Please ALLOW the permission. We just need it to create & find your ID.";

                Context context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light);
                new AlertDialog.Builder(context)
                        .setTitle(Cocos2dxActivity.getContext().getString(R.string.app_name))
                        .setMessage(msg)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(),
                                                new String[]{permission},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }).setCancelable(false).create().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Manager.doesUserAllowTheNeededPermissions(true);
                } else {
                    // For the package matched by isGalteLor, a denial is reported as allowed, so
                    // the game goes on without the permission.
                    if (isGalteLor())
                    {
                        Manager.doesUserAllowTheNeededPermissions(true);
                    }
                    else
                    {
                        showRequestPermissionRationale(permissions[0]);

                    }
                }
                break;
        }
    }

    public static boolean isGalteLor()
    {
        // Case-insensitive, like the package checks in AnalyticsFlurry.init.
        return Cocos2dxActivity.getContext().getPackageName().equalsIgnoreCase("COM.GALTELOR.FREE");
    }
}
