/*
 * Stand-in for the Cocos2d-x engine's helper: the current activity, the activity result listeners
 * and the engine's key-value storage, kept in SharedPreferences.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {
    public static final String PREFS_NAME = "cocos2dx_prefs";

    private static Activity sActivity = null;
    private static final List<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new ArrayList<>();

    /**
     * Only stores the activity, which prefs() needs, so storage calls before init throw; the
     * engine's own init also prepares its native side and audio.
     */
    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    public static List<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
