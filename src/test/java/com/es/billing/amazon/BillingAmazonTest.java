/*
 * Drives the Amazon billing path under Robolectric with SOURCE set to "amazon". A purchase through
 * Manager goes to PurchasingService, the receipt is stored in BillingManager's database and sent
 * encrypted for verification, and Manager.verifyOver then reports success or failure to the native
 * side. setUp launches a fresh AppActivity and clears the recorded calls only after launch, so
 * calls made at startup are not counted. The helpers run in a fixed order: buy, read the single
 * verify call, then answer it.
 */
package com.es.billing.amazon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManager.class)
public class BillingAmazonTest {
	private static final String KEY = "ENCRYPT_KEY_PLACEHOLDER";
	private static final String VERIFY = "nativeVerifyOrder:PURCHASE_VERIFYORDER_AMAZON:";
	private ActivityController<AppActivity> app;

	@Before
	public void setUp() {
		// Set before launch so the activity builds Amazon billing, as the cast to BillingAmazon
		// below relies on; tearDown resets it to null.
		BaseConfig.SOURCE = "amazon";
		launch();
		// Cleared after launch so startup calls, such as a replayed receipt, don't count in the
		// assertions.
		ShadowManager.calls.clear();
	}

	@After
	public void tearDown() {
		app.destroy();
		BaseConfig.SOURCE = null;
	}

	private void launch() {
		app = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so posted callbacks finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the one call, a verify request, and returns the receipt JSON it sends. */
	private static JSONObject sent() throws Exception {
		// Fails unless exactly one call was recorded, and removes it so later checks start from an
		// empty list. The payload after the prefix is URI-encoded ciphertext, so it is decoded,
		// then decrypted with KEY, then parsed.
		assertEquals(1, ShadowManager.calls.size());
		String call = ShadowManager.calls.remove(0);
		assertTrue(call.startsWith(VERIFY));
		return new JSONObject(IOUtils.decrypt(Uri.decode(call.substring(VERIFY.length())), KEY));
	}

	private static JSONObject buyPaid() throws Exception {
		// Arms the store so the next purchase succeeds; without it the purchase fails, as
		// unpaidPurchaseFails shows.
		PurchasingService.payNextPurchase();
		Manager.buyProductWithId("coins_1", "u1");
		idle();
		return sent();
	}

	private static void answer(int status, String receiptId) throws Exception {
		// The reply is encrypted JSON with status, the receipt id as orderId, and itemId. In the
		// first test, status 0 yields success and 1 yields failure.
		Manager.verifyOver(IOUtils.encrypt(new JSONObject().put("status", status)
				.put("orderId", receiptId).put("itemId", "coins_1").toString()));
	}

	@Test
	public void buyStoresVerifiesThenFulfilsOnEitherAnswer() throws Exception {
		BillingManager bm = BillingManager.getInstance();
		JSONObject data = buyPaid();
		String id = data.getString("receiptId");
		assertEquals("u1", data.getString("userid"));
		assertEquals("coins_1", data.getString("sku"));
		assertEquals(PurchasingService.USER_ID, data.getString("amz_userid"));
		assertEquals("CONSUMABLE", data.getString("itemType"));
		// The stored purchaseData is exactly the JSON that was sent, so a replay can resend it
		// unchanged.
		assertEquals(data.toString(), bm.db().queryOrder(id).purchaseData);

		// After either answer the row is deleted, and nativeCheckUnVerifiedPurchaseFinished
		// follows the result callback.
		answer(0, id);
		assertEquals(Arrays.asList("nativePurchaseSuccess:coins_1", "nativeCheckUnVerifiedPurchaseFinished"),
				ShadowManager.calls);
		assertNull(bm.db().queryOrder(id));

		ShadowManager.calls.clear();
		String id2 = buyPaid().getString("receiptId");
		answer(1, id2);
		assertEquals(Arrays.asList("nativePurchaseFailed:coins_1", "nativeCheckUnVerifiedPurchaseFinished"),
				ShadowManager.calls);
		assertNull(bm.db().queryOrder(id2));

		// Both receipts were fulfilled: the store lists none to handle again.
		ShadowManager.calls.clear();
		PurchasingService.getPurchaseUpdates(false);
		idle();
		assertTrue(ShadowManager.calls.isEmpty());
	}

	@Test
	public void unpaidPurchaseFails() {
		Manager.buyProductWithId("coins_1", "u1");
		idle();
		// With nothing paid, the failure callback carries an empty product id.
		assertEquals(Arrays.asList("nativePurchaseFailed:"), ShadowManager.calls);
	}

	@Test
	public void showMessageShowsLongToastFromGlQueue() {
		((BillingAmazon) BillingManager.getInstance().getBilling()).showMessage("Thanks");
		// showMessage queues the toast instead of showing it at once, so it appears only after
		// idle.
		assertNull(ShadowToast.getLatestToast());
		idle();
		assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void unfulfilledReceiptIsReplayedAtStart() throws Exception {
		JSONObject data = buyPaid();
		// Relaunching without answering leaves the receipt unfulfilled. The new launch resends
		// identical JSON, and because setUp does not run again, sent() sees only that one call.
		app.destroy();
		launch();
		assertEquals(data.toString(), sent().toString());
		answer(0, data.getString("receiptId"));
		assertEquals(Arrays.asList("nativePurchaseSuccess:coins_1", "nativeCheckUnVerifiedPurchaseFinished"),
				ShadowManager.calls);
	}
}
