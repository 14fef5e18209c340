/*
 * Robolectric tests that launch the game activity and check which calls reach the Flurry, Adjust
 * and AppsFlyer libraries, and in what order. The calls are read from lines that ShadowLog
 * captures under each library's tag. The expected lists include calls the launch and lifecycle
 * make on their own, such as session start and end around pause and a login event.
 */
package com.es.analytis;

import static org.junit.Assert.assertEquals;

import com.galtelor.free.AppActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Flurry through PluginMgr, Adjust and AppsFlyer, as the launched game drives them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Activity driven through its lifecycle; setup() runs create, start and resume.
     */
    private ActivityController<AppActivity> game;

    @Before
    public void launch() {
        // Cleared before launch so the activity's resume creates and initialises a new instance,
        // whose init line heads the expected Flurry log.
        PluginMgr.analyticsFlurry = null; // statics outlive a test
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Destroys the activity so each test runs the full lifecycle to its end.
        game.destroy();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void flurrySessionAndEventsReachFlurryAgent() {
        // Pausing ends the Flurry session, so onEndSession comes before the events logged below.
        game.pause();
        AnalyticsFlurry flurry = PluginMgr.getAnalyticsFlurry();
        Hashtable<String, String> params = new Hashtable<>();
        params.put("coins", "5");
        flurry.logEvent("win");
        flurry.logEvent("buy", params);
        flurry.logTimedEventBegin("round");
        flurry.logTimedEventEnd("round");
        flurry.logError("e1", "boom");
        flurry.setCaptureUncaughtException(true);
        flurry.setSessionContinueMillis(5000);
        // The order proves the session had ended before the events were logged; the onError line
        // ends with a space.
        assertEquals(List.of("init YOUR_FLURRY_API_KEY_3", "onStartSession", "onEndSession",
                "logEvent win", "logEvent buy {coins=5}", "logEvent round true", "endTimedEvent round",
                "onError e1 boom ", "setCaptureUncaughtExceptions true", "setContinueSessionMillis 5000"),
                logs("FlurryAgent"));
    }

    @Test
    public void adjustStartsTracksLoginSessionAndRevenue() {
        game.pause();
        PluginAdjust.revenueEvent("0.99", "USD");
        assertEquals(List.of("onCreate YOUR_ADJUST_APP_TOKEN production ERROR",
                "trackEvent YOUR_ADJUST_LOGIN_TOKEN", "onResume", "onPause",
                "trackEvent YOUR_ADJUST_PURCHASE_TOKEN 0.99 USD"), logs("Adjust"));
    }

    @Test
    public void appsFlyerStartsTracksLoginAndPurchase() {
        // No init call here: the launch already started tracking and logged the login, so only the
        // purchase is added.
        PluginAppsFlyer.purchaseEvent("0.99", "USD");
        assertEquals(List.of("startTracking YOUR_APPSFLYER_DEV_KEY", "trackEvent af_login {}",
                "trackEvent af_purchase {af_currency=USD, af_revenue=0.99}"), logs("AppsFlyerLib"));
    }
}
