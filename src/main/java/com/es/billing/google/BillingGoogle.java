/*
 * Runs Google Play in-app billing through IabHelper as a loop of setup, inventory query or
 * purchase, server verification and consumption. Each owned or newly bought Purchase goes to
 * verifyPurchases, which keys it by order id in purchases, stores it in the billing database and
 * sends its data and signature as JSON to the native side. verifyOver reads the server answer,
 * keeps its status in currentStatus and consumes the matching purchase. The consume callback then
 * deletes the order, reports the result on the GL thread and queries the inventory again, which
 * picks up the next owned item. currentOrderId is used when an answer or purchase has no order id.
 */
package com.es.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.es.billing.BillingBase;
import com.es.billing.BillingManager;
import com.es.billing.Manager;
import com.es.utils.IOUtils;
import com.es.utils.LangUtils;
import com.es.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BillingGoogle extends BillingBase {

	public enum PurchaseState {
		PURCHASED, // purchase succeeded
		CANCELED, // purchase was canceled by user
		REFUNDED; // purchase was reversed with a refund to the user
		/**
		 * Maps an int to a constant by its position: 0 gives PURCHASED, 1 CANCELED and 2 REFUNDED.
		 * Any value outside 0..2, such as -1 or 3, gives CANCELED.
		 */
		public static PurchaseState valueOf(int purchaseState) {
			PurchaseState[] values = PurchaseState.values();
			if (purchaseState < 0 || purchaseState >= values.length) {
				return CANCELED;
			}
			return values[purchaseState];
		}
	}

	static final String TAG = "BillingGoogle";
	@Override
	public void verifyFromServer(String data, String signiture,
			String productId, String orderId) {
		// Only the latest order id is kept, and verifyOver and the consume callback fall back to
		// it.
		currentOrderId = orderId;
		JSONStringer js = new JSONStringer();
		try {
			js.object()
			.key("data").value(data)
			.key("signature").value(signiture);
			// The nested payments object holds only the current time in milliseconds, under
			// secret.
			JSONStringer payment = new JSONStringer();
			payment.object();
			payment.key("secret").value(System.currentTimeMillis());
			payment.endObject();
			js.key("payments").value(payment);
			js.key("orderId").value(orderId);
			js.key("packagename").value(Cocos2dxActivity.getContext().getPackageName());
			// verifyPurchases passes the developer payload here, which is the game user id given
			// to the purchase flow, and it is sent as userid.
			if (productId != null){
				js.key("userid").value(productId);
			}
			js.endObject();
			final String param = js.toString();
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Manager.nativeVerifyOrder(param, "PURCHASE_VERIFYORDER_NEW");
				}
			});
		} catch (JSONException e) {
			LogUtils.e(e, "Failed to construct Purchase Object");
		}
	}

	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase UI

	private IabHelper mHelper;
	/**
	 * Purchases waiting to be consumed, keyed by the same order id that verifyOver looks up.
	 */
	private HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();
	/**
	 * Status from the last verifyOver. A negative value makes the consume callback report failure.
	 */
	private int currentStatus;
	/**
	 * Order id of the latest verifyFromServer call.
	 */
	private String currentOrderId;

	public BillingGoogle(Context context) {
		Log.d(TAG, "Creating IAB helper.");
		// Setup runs asynchronously, and the inventory is queried only after setup succeeds and
		// only if the helper has not been disposed.
		mHelper = new IabHelper(context, "GOOGLE_PLAY_KEY_PLACEHOLDER");
		mHelper.enableDebugLogging(true);
		IabHelper.OnIabSetupFinishedListener mSetupListener = new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "Setup failed.");
				} else {
					if (mHelper != null) {
						Log.d(TAG, "Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			}
		};
		mHelper.startSetup(mSetupListener);
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Does nothing after onDestroy or when the query fails.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				return;
			}
			// only the first owned item; the next query follows its consumption
			Iterator<String> it = inventory.getAllOwnedSkus().iterator();
			if (it.hasNext()) {
				String sku = it.next();
				verifyPurchases(inventory.getPurchase(sku));
			}
		}
	};

	@Override
	public void buyProductWithId(Activity act, String id, String userId) {
		// userId travels as the developer payload and comes back through getDeveloperPayload.
		mHelper.launchPurchaseFlow(act, id, RC_REQUEST, mPurchaseFinishedListener, userId);
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null)
				return;
			if (result.isFailure()) {
				// A failed or cancelled purchase is reported with an empty product id.
				Manager.nativePurchaseFailed("");
				return;
			}
			Log.d(TAG, "Purchase successful.");
			verifyPurchases(purchase);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null)
			return;
		// The activity must forward its results here, or the purchase flow never reaches
		// mPurchaseFinishedListener.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	public void verifyPurchases(Purchase item) {
		String orderId = item.getOrderId();
		// With no order id, one is derived as the md5 of the purchase time joined to the payload,
		// for example time 1500 and payload "u1" hash "1500u1". The same purchase therefore gets
		// the same id on each pass.
		if (orderId.isEmpty()){
			orderId = IOUtils.md5(String.valueOf(item.getPurchaseTime()) + item.getDeveloperPayload());
			Log.d(TAG, "newOrderId" + orderId);
		}
		// A repeated order id keeps the first stored Purchase.
		if (!purchases.containsKey(orderId)){
			synchronized (purchases) {
				purchases.put(orderId, item);
			}
		} else {
			Log.i(TAG, "purchase contains purchase for orderid:" + orderId);
		}
		long ret = BillingManager.getInstance().db().insertData(
				item.getDeveloperPayload(), item.getOriginalJson(),
				item.getSignature(), orderId, 0);
		Log.e(TAG, "insert result: " + ret);
		// save the purchase and query the server to verify data
		if (ret > 0){
			verifyFromServer(item.getOriginalJson(), item.getSignature(),
					item.getDeveloperPayload(),orderId);
		}
	}

	final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase,
				IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ "\nresult: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			String orderId = purchase.getOrderId();
			// A purchase without an order id falls back to the order last sent for verification.
			if (orderId.isEmpty()){
				orderId = currentOrderId;
			}
			BillingManager.getInstance().db().deleteOrder(orderId);
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					// A negative server status always reports failure. Otherwise the consume
					// result decides; for example, status -1 fails even if consumption succeeded.
					if (currentStatus < 0){
						Manager.nativePurchaseFailed(purchase.getSku());
					} else {
						if (result.isSuccess()) {
							Manager.nativePurchaseSuccess(purchase.getSku());
						} else {
							Manager.nativePurchaseFailed(purchase.getSku());
						}
					}
				}
			});
			Log.d(TAG, "End consumption flow.");
			// Querying again continues the loop with the next owned item, if any.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	};

	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			// The callbacks check for null and stop once the helper is disposed.
			mHelper = null;
		}
	}

	@Override
	public void verifyOver(String verifyResult) {
		JSONObject response = LangUtils.parseJsonObject(verifyResult);
		Log.d(TAG, response.toString());
		currentStatus = response.optInt("status");
		String orderid = response.optString("orderId");
		// A missing orderId, or the literal string "null", falls back to currentOrderId.
		if (orderid.isEmpty() || "null".equals(orderid)){
			Log.d(TAG, "fix orderid " + currentOrderId);
			orderid = currentOrderId;
		}
		Purchase pur = purchases.get(orderid);
		Log.d(TAG, "verifyOver finished: " + orderid + "\n" + pur);
		// A known purchase is consumed, and its outcome is reported by mConsumeFinishedListener.
		// If the purchase is unknown, its order is just deleted and the unverified-purchase check
		// runs.
		if (pur != null)
			mHelper.consumeAsync(pur, mConsumeFinishedListener);
		else {
			BillingManager.getInstance().db().deleteOrder(orderid);
			if (!BillingManager.getInstance().checkUnverifiedPurchase(null)){
				Manager.nativeCheckUnVerifiedPurchaseFinished();
			}
		}
	}
}
