/*
 * Turns Adjust tracking on only when the google_adjust_apptoken string resource is non-empty, then
 * sends login and purchase events named by other string resources. initAdjust has to run before
 * the event methods, which do nothing while isAdjustOpen is false, and it registers lifecycle
 * callbacks that pass each activity resume and pause to Adjust.
 */
package com.es.analytis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.galtelor.free.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class PluginAdjust {
    //是否开启Adjust统计，由google_adjust_apptoken是否为空决定
    private static boolean isAdjustOpen = false;
    public static boolean needAdjust() {
        String appToken = Cocos2dxActivity.getContext().getString(R.string.google_adjust_apptoken);
        // An empty resource disables tracking; the token is not checked beyond its length.
        return appToken.length() > 0;
    }

    public static void initAdjust(Context context){
        isAdjustOpen = needAdjust();
        if (isAdjustOpen){
            //从字符串资源获取Adjust的appToken
            String appToken = Cocos2dxActivity.getContext().getString(R.string.google_adjust_apptoken);
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(context, appToken, environment);
            config.setLogLevel(LogLevel.ERROR);
            Adjust.onCreate(config);
            // When called from onCreate, as AppActivity does, the callbacks are in place before
            // that activity's first onResume, so that resume is reported too.
            Cocos2dxHelper.getActivity().getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    public static void loginEvent(){
        if (isAdjustOpen){
            String eventName = Cocos2dxActivity.getContext().getString(R.string.google_adjust_login);
            AdjustEvent event = new AdjustEvent(eventName);
            Adjust.trackEvent(event);
        }
    }

    public static void revenueEvent(String priceStr, String currency){
        if (isAdjustOpen){
            String eName = Cocos2dxActivity.getContext().getString(R.string.google_adjust_purchase);
            AdjustEvent event = new AdjustEvent(eName);
            // priceStr must be a plain decimal such as "0.99"; text like "$0.99" makes
            // Float.parseFloat throw NumberFormatException to the caller.
            event.setRevenue(Float.parseFloat(priceStr),currency);
            Adjust.trackEvent(event);
            Log.i("PluginAdjust",priceStr+currency);
        }
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
