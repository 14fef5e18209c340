/*
 * Tests FBManager's login, invite, share and event logging under Robolectric, with the nested
 * Natives shadow recording each native callback as a short string. Each flow starts a Facebook
 * activity for result from AppActivity. reply fetches that started intent and feeds a result back,
 * so a test calls an FBManager method, then reply, then checks Natives.calls. setUp clears the
 * current token and the profile GraphRequest returns, so every test starts logged out.
 */
package com.es.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.galtelor.free.AppActivity;

import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTest.Natives.class)
public class FacebookTest {
    /** Records what the game's native side receives. */
    @Implements(FBManager.class)
    public static class Natives {
        /**
         * Static and shared by all tests; setUp clears it.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * The key=value form lets the login test check token, id and name in order.
         */
        @Implementation protected static void nativeInsertInfo(String key, String value) { calls.add(key + "=" + value); }
        @Implementation protected static void nativeLoginSuccess() { calls.add("loginOk"); }
        @Implementation protected static void nativeLoginFailed(String message) { calls.add("loginFailed:" + message); }
        @Implementation protected static void nativeSendInviteSuccess(String ids) { calls.add("invited:" + ids); }
        @Implementation protected static void nativeSendMessageFailed() { calls.add("failed"); }
        @Implementation protected static void nativeSendMessageSuccess() { calls.add("shared"); }
    }

    private AppActivity activity;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        Natives.calls.clear();
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setMeProfile(null);
        activity = (game = Robolectric.buildActivity(AppActivity.class).setup()).get();
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    /** Answers the Facebook activity just started, through AppActivity. */
    private Intent reply(int resultCode, Intent data) {
        // The first idle lets FBManager's queued request start the activity. receiveResult routes
        // the answer through AppActivity, and the second idle lets the resulting callbacks run.
        // The started intent is returned so tests can check its extras.
        idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
        return started;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSendsTokenAndProfileAndLogoutClearsIt() throws Exception {
        GraphRequest.setMeProfile(new JSONObject("{\"id\":\"7\",\"name\":\"Ann\"}"));
        FBManager.login();
        // Login is not complete until the result arrives.
        assertFalse(FBManager.isLogin());
        reply(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok"));
        // The order is token, then profile fields, then the success callback.
        List<String> expected = Arrays.asList("token=tok", "id=7", "name=Ann", "loginOk");
        assertEquals(expected, Natives.calls);
        assertTrue(FBManager.isLogin());

        Natives.calls.clear();
        // A second login while logged in starts no activity and replays the same callbacks from
        // the stored token and profile.
        FBManager.login();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(expected, Natives.calls);
        FBManager.logout();
        assertFalse(FBManager.isLogin());
    }

    @Test
    public void cancelledLoginAndGraphErrorFail() {
        FBManager.login();
        // A cancelled result reports "User Cancelled"; an OK result with no profile set reports
        // the graph error instead.
        reply(RESULT_CANCELED, null);
        FBManager.login();
        reply(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok"));
        assertEquals(Arrays.asList("loginFailed:User Cancelled", "loginFailed:No profile for this user"), Natives.calls);
    }

    @Test
    public void inviteReportsRecipientsOrFailure() {
        String[] ab = {"a", "b"};
        FBManager.inviteFriends("t", "d", "a,b");
        // The started dialog's "to" extra holds "a,b" split into an array. The returned recipients
        // are joined with a comma after each, giving "a,b," for {"a","b"}.
        Intent shown = reply(RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_RECIPIENTS, ab));
        assertArrayEquals(ab, shown.getStringArrayExtra("to"));
        FBManager.inviteFriends("t", "d", "a,b");
        // A cancelled invite reports the same failure callback as a failed share.
        reply(RESULT_CANCELED, null);
        assertEquals(Arrays.asList("invited:a,b,", "failed"), Natives.calls);
    }

    @Test
    public void shareReportsSuccessOrFailure() {
        FBManager.shareToFriends("B", "T", "D", "http://x/", "http://i", "A");
        // The share intent carries the link as its "link" extra.
        assertEquals("http://x/", reply(RESULT_OK, new Intent()).getStringExtra("link"));
        FBManager.shareToFriends("B", "T", "D", "http://x/", "http://i", "A");
        reply(RESULT_CANCELED, null);
        assertEquals(Arrays.asList("shared", "failed"), Natives.calls);
    }

    @Test
    public void logEventSendsEventsAndPurchases() {
        ShadowLog.clear();
        // Params that are not JSON produce no log at all.
        FBManager.facebookLogEvent("level_up", "not json");
        assertTrue(ShadowLog.getLogs().isEmpty());
        FBManager.facebookLogEvent("level_up", "{\"level\":3}");
        FBManager.facebookLogEvent("bingo_purchase", "{\"price\":\"0.99\",\"currency\":\"USD\"}");
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        String all = logs.toString();
        // A plain event goes to AppEventsLogger with its params as a Bundle; the purchase event is
        // reported with price and currency to Adjust, AppsFlyer and logPurchase.
        assertTrue(all, all.contains("AppEventsLogger: logEvent level_up Bundle[{level=3}]"));
        assertTrue(all, all.contains("Adjust: trackEvent YOUR_ADJUST_PURCHASE_TOKEN 0.99 USD"));
        assertTrue(all, all.contains("AppsFlyerLib: trackEvent af_purchase {af_currency=USD, af_revenue=0.99}"));
        assertTrue(all, all.contains("AppEventsLogger: logPurchase 0.99 USD"));
    }
}
