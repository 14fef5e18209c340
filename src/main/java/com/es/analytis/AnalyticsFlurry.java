/*
 * Wraps the Flurry analytics agent for the game: init picks an API key from the app's package
 * name, and every other method forwards one session, setting or event call to FlurryAgent. Each
 * call is posted with runOnUiThread, so the agent is only touched on the UI thread; calls made on
 * that thread run at once, and calls from other threads are queued in the order they were posted.
 * init is meant to run before startSession and the log methods, and sessions are opened by
 * startSession and closed by stopSession.
 */
package com.es.analytis;

import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**这是Flurry管理器
 * Flurry生命周期框架，需要在主线程调用
*/
public class AnalyticsFlurry {
    /**
     * Used as is when the package name matches none of the three cases in init.
     */
    private String appkey = "YOUR_FLURRY_API_KEY_DEFAULT";

    //根据包名选择Flurry的appkey并初始化
    void init(){

        String pkgName = Cocos2dxActivity.getContext().getPackageName();
        // equalsIgnoreCase makes the match case-insensitive, so a lower-case package name still
        // selects its key.
        if (pkgName.equalsIgnoreCase("COM.ELESTORM.BINGO"))
        {
            appkey = "YOUR_FLURRY_API_KEY_1";
        }
        else if (pkgName.equalsIgnoreCase("COM.FREEGAME.BINGO"))
        {
            appkey = "YOUR_FLURRY_API_KEY_2";
        }
        else if (pkgName.equalsIgnoreCase("COM.GALTELOR.FREE"))
        {
            appkey = "YOUR_FLURRY_API_KEY_3";
        }

        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                // The runnable reads the appkey field when it runs, not when it is posted, so it
                // sees the value chosen above.
                FlurryAgent.init(Cocos2dxActivity.getContext(), appkey);
            }
        });
    }

    //一次session开始的时候调用
    void startSession(){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()

        {
            public void run()
            {
                // Loading AsyncTask here makes its static initialisation happen on the UI thread
                // before the session starts; a missing class is only printed, and the session
                // still starts.
                try {
                    // 在主线程预先加载AsyncTask
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                FlurryAgent.onStartSession(Cocos2dxActivity.getContext());
            }
        });
    }

    //一次session结束时调用
    void stopSession(){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable(){
            public void run(){
                FlurryAgent.onEndSession(Cocos2dxActivity.getContext());
            }
        });
    }

    //游戏设置未捕获到奔溃时，是否记录
    void setCaptureUncaughtException(final boolean boolSet){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                FlurryAgent.setCaptureUncaughtExceptions(boolSet);
            }
        });
    }

    //游戏设置记录Flurry断开连接状态呆的毫秒数
    void setSessionContinueMillis(final long millis){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                FlurryAgent.setContinueSessionMillis(millis);
            }
        });
    }

    //记录一个错误事件
    void logError(final String errorId ,final String message){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                // The third argument, the error class, is always passed as an empty string.
                FlurryAgent.onError(errorId, message, "");
            }
        });
    }

    //记录一个计数事件
    void logEvent(final String s){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                FlurryAgent.logEvent(s);
            }
        });
    }

    //记录一个带参数事件
    void logEvent(final String s,final Hashtable<String, String> cpInfo){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                // cpInfo is passed through as the event's parameter map.
                FlurryAgent.logEvent(s, cpInfo);
            }
        });
    }

    //记录一个需要计算时间的事件的开始
    void logTimedEventBegin(final String s){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Passing true marks the event as timed; logTimedEventEnd with the same name s
                // closes it.
                FlurryAgent.logEvent(s, true);
            }
        });
    }

    //记录一个需要计算时间的事件的结束
    void logTimedEventEnd(final String s){
        Cocos2dxHelper.getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                FlurryAgent.endTimedEvent(s);
            }
        });
    }
}
