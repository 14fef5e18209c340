package com.es.analytis;

import android.content.Intent;

/**
 * Lifecycle hooks of the analytics plugins for AppActivity. It holds the one AnalyticsFlurry, whose
 * session runs from resume to pause; the native side gets it through getAnalyticsFlurry().
 */
public class PluginMgr {
    static AnalyticsFlurry analyticsFlurry = null;

    /**
     * Created and initialised on first use; later calls return the same object.
     */
    public static AnalyticsFlurry getAnalyticsFlurry(){
        if (analyticsFlurry == null){
            analyticsFlurry = new AnalyticsFlurry();
            analyticsFlurry.init();
        }
        return analyticsFlurry;
    }

    /**
     * Resume and pause pair the Flurry session with the activity being in the foreground.
     */
    public static void onResume(){
        getAnalyticsFlurry().startSession();
    }

    public static void onPause(){
        getAnalyticsFlurry().stopSession();
    }

    public static void onDestroy(){
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
