/*
 * Reports logins and purchases to AppsFlyer. initAppsFlyer must run first: it reads the dev key
 * resource and starts tracking, and the flag it sets gates every later event. Events sent before
 * that call, or with an empty key, are dropped without notice. Events use the Cocos2dx activity's
 * context, and a purchase carries its price and currency as revenue parameters.
 */
package com.es.analytis;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.galtelor.free.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * AppsFlyer tracking is switched on only when the appsflyer_dev_key string resource is non-empty.
 */
public class PluginAppsFlyer {
    /**
     * Stays false until initAppsFlyer sees a non-empty key; being static, it keeps its value for
     * the life of the process.
     */
    private static boolean isAppsFlyerOpen = false;

    public static void initAppsFlyer(Context context){
        String devKey = context.getString(R.string.appsflyer_dev_key);
        isAppsFlyerOpen = devKey.length() > 0;
        if (isAppsFlyerOpen){
            // The application context is cast to Application because startTracking is given one
            // here.
            AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(), devKey);
        }
    }

    public static void loginEvent(){
        if (isAppsFlyerOpen){
            AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), AFInAppEventType.LOGIN, new HashMap<String, Object>());
        }
    }

    public static void purchaseEvent(String price, String currency){
        if (isAppsFlyerOpen){
            Map<String, Object> eventValues = new HashMap<>();
            // The price goes in as the caller's text, unparsed; purchaseEvent("0.99", "USD") sends
            // revenue 0.99 and currency USD.
            eventValues.put(AFInAppEventParameterName.REVENUE, price);
            eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
            AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), AFInAppEventType.PURCHASE, eventValues);
        }
    }
}
