/*
 * Exercises the Google Play billing path by binding the activity to BillingServiceStandIn,
 * registered under the Play Store billing intent, and checking what reaches the native side
 * through ShadowManager. A purchase launches an intent sender with request code 10001. The test
 * pays through the service and hands the result to the activity, then expects a verify call
 * carrying the purchase data, signature and order id, plus a database row that verifyOver removes.
 * Other tests cover purchases already owned at launch, replaying a stored order, and running with
 * no billing service. installPlay must run before launch, because billing setup happens when the
 * activity starts.
 */
package com.es.billing.google;

import static com.es.billing.ShadowManager.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.es.billing.BillingDataBase;
import com.es.billing.BillingManager;
import com.es.billing.Manager;
import com.es.billing.ShadowManager;
import com.es.utils.BaseConfig;
import com.es.utils.IOUtils;
import com.galtelor.free.AppActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManager.class)
public class BillingGoogleTest {
    private BillingServiceStandIn play;
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() {
        calls.clear();
        // Clears any source left by other tests so the default billing is used.
        BaseConfig.SOURCE = null;
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void installPlay() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager gets both a service entry and a matching intent filter, and the
        // application shadow maps this bind intent to the service's binder, so the app's
        // bindService succeeds.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName cn = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
        play = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, play.onBind(bind));
    }

    private AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BillingDataBase db() {
        return BillingManager.getInstance().db();
    }

    private Intent buyAndPay(AppActivity act, String orderId) throws Exception {
        Manager.buyProductWithId("coins_1", "u1");
        idle();
        // The purchase must have started an intent sender with code 10001, and the result below is
        // delivered under the same code.
        assertEquals(10001, shadowOf(act).getLastIntentSenderRequest().requestCode);
        // pay returns a result Intent with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE; passing
        // it back with RESULT_OK continues the purchase.
        Intent paid = play.pay("coins_1", orderId, "u1");
        shadowOf(act).callOnActivityResult(10001, Activity.RESULT_OK, paid);
        idle();
        return paid;
    }

    private static JSONObject verifySent(int i) throws Exception {
        // The limit of 3 keeps any colons inside the JSON in c[2], e.g.
        // "nativeVerifyOrder:PURCHASE_VERIFYORDER_NEW:{...}" splits into name, type and payload.
        String[] c = calls.get(i).split(":", 3);
        assertEquals("nativeVerifyOrder:PURCHASE_VERIFYORDER_NEW", c[0] + ":" + c[1]);
        return new JSONObject(c[2]);
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        installPlay();
        AppActivity act = launch();
        Intent paid = buyAndPay(act, "GPA.1");
        // The order is stored before verification answers, keyed by the purchase's order id.
        assertNotNull(db().queryOrder("GPA.1"));
        JSONObject sent = verifySent(0);
        assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), sent.getString("data"));
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), sent.getString("signature"));
        assertEquals("GPA.1", sent.getString("orderId"));
        assertEquals("com.galtelor.free", sent.getString("packagename"));
        assertEquals("u1", sent.getString("userid"));

        // Unlike the Amazon flow, this reply is plain JSON; status 0 with the matching orderId
        // deletes the row and reports success.
        Manager.verifyOver("{\"status\":0,\"orderId\":\"GPA.1\"}");
        idle();
        assertNull(db().queryOrder("GPA.1"));
        // consumed at the store: the inventory queried next has nothing to verify
        assertEquals(Arrays.asList(calls.get(0), "nativePurchaseSuccess:coins_1"), calls);
    }

    @Test
    public void rejectedOrCancelledPurchaseFails() throws Exception {
        installPlay();
        AppActivity act = launch();
        buyAndPay(act, "GPA.2");
        // A negative status with no orderId still reports failure for coins_1, as the call after
        // the verify.
        Manager.verifyOver("{\"status\":-1}");
        idle();
        assertEquals("nativePurchaseFailed:coins_1", calls.get(1));

        Manager.buyProductWithId("coins_1", "u1");
        idle();
        // Asserted without idling, so the cancellation is reported synchronously, with an empty
        // product id.
        shadowOf(act).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("nativePurchaseFailed:", calls.get(2));
    }

    @Test
    public void ownedPurchasesVerifiedOneAtATime() throws Exception {
        installPlay();
        // This purchase has an empty order id, so the app derives one: the MD5 of purchaseTime
        // followed by the user id, e.g. purchaseTime 1500 hashes "1500u1".
        String data = play.pay("coins_1", "", "u1").getStringExtra("INAPP_PURCHASE_DATA");
        play.pay("coins_2", "GPA.3", "u1");
        launch();
        String orderId = IOUtils.md5(new JSONObject(data).getLong("purchaseTime") + "u1");
        // Two purchases are owned at launch but only one verify goes out; the second is sent only
        // after the first is answered, landing third, after the success callback.
        assertEquals(1, calls.size());
        assertEquals(orderId, verifySent(0).getString("orderId"));
        assertNotNull(db().queryOrder(orderId));

        Manager.verifyOver("{\"status\":0,\"orderId\":\"" + orderId + "\"}");
        idle();
        assertNull(db().queryOrder(orderId));
        assertEquals("nativePurchaseSuccess:coins_1", calls.get(1));
        assertEquals("GPA.3", verifySent(2).getString("orderId"));
    }

    @Test
    public void storedOrderIsReplayed() throws Exception {
        installPlay();
        launch();
        // Inserts the row directly, bypassing a purchase; checkUnverifiedPurchase must resend it
        // with the stored signature.
        db().insertData("u1", "{\"orderId\":\"GPA.4\"}", "sig", "GPA.4", 0);
        Manager.checkUnverifiedPurchase("u1");
        idle();
        JSONObject sent = verifySent(0);
        assertEquals("GPA.4", sent.getString("orderId"));
        assertEquals("sig", sent.getString("signature"));

        Manager.verifyOver("{\"status\":0,\"orderId\":\"GPA.4\"}");
        assertNull(db().queryOrder("GPA.4"));
        // For a replayed stored order, the expected list holds only the finish callback after the
        // verify, with no success callback.
        assertEquals(Arrays.asList(calls.get(0), "nativeCheckUnVerifiedPurchaseFinished"), calls);
    }

    @Test
    public void withoutPlayStorePurchaseFails() {
        AppActivity act = launch();
        // Without installPlay, binding fails and setup logs a failure. A later purchase starts no
        // intent sender and fails with an empty product id.
        assertTrue(ShadowLog.getLogsForTag("BillingGoogle").stream().anyMatch(l -> l.msg.equals("Setup failed.")));
        Manager.buyProductWithId("coins_1", "u1");
        idle();
        assertNull(shadowOf(act).getLastIntentSenderRequest());
        assertEquals(Arrays.asList("nativePurchaseFailed:"), calls);
    }
}
