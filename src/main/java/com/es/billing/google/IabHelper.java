/*
 * Wraps the Play Store's in-app billing service. startSetup binds the service and checks in-app
 * support, and launchPurchaseFlow opens the buy screen only after setup succeeded; the outcome of
 * that screen arrives through handleActivityResult. Inventory queries and consumes are posted to
 * the main-thread handler, and their listeners are called there. Results are IabResult codes: the
 * store's own non-negative codes, or negative codes added here for remote exceptions, bad
 * responses and setup not done. dispose unbinds the service and drops the pending purchase
 * listener.
 */
package com.es.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Client of the Play Store's in-app billing service (API 3). Listeners are called on the main
 * thread. There is no local signature check: the game's server verifies data and signature.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes, so they never clash with the store's; getResponseDesc looks up -code in
	 * HELPER_DESCS.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1;
	private static final int IABHELPER_BAD_RESPONSE = -2;
	private static final int IABHELPER_SETUP_NOT_DONE = -3;

	/**
	 * Indexed by store response code, 0 to 8.
	 */
	private static final String[] RESPONSE_DESCS = { "OK", "User canceled", "Unknown",
			"Billing unavailable", "Item unavailable", "Developer error", "Error",
			"Item already owned", "Item not owned" };
	/**
	 * Indexed by the negated helper code; index 0 is unused because helper codes start at -1.
	 */
	private static final String[] HELPER_DESCS = { "", "Remote exception", "Bad response",
			"Setup not done" };
	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	/**
	 * Handler on the main looper: all posted work and listener calls run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the one purchase flow in progress; both are set just before the
	 * buy screen opens, and the listener is cleared once handleActivityResult takes the result.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is not used: there is no local signature check.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service and checks in-app support; billing unavailable when
	 * nothing answers the bind intent.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// API version 3 for in-app items; any answer other than OK leaves setup not
					// done.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A remote exception counts as billing not supported.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("Setup finished: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// bindService is tried only when some service answers the intent. Either failure posts a
		// billing-unavailable result, so the listener is still called later on the main thread,
		// and nulls the connection so dispose won't unbind it.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			mHandler.post(() -> listener.onIabSetupFinished(new IabResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
		}
	}

	public void dispose() {
		mSetupDone = false;
		// Guarded because unbinding a connection that was never bound throws.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Starts the Play Store's purchase screen for a result with requestCode; handleActivityResult
	 * ends the flow.
	 */
	public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		// Runs later on the main thread; every failure path reports to the listener with a null
		// purchase.
		mHandler.post(() -> {
			if (!mSetupDone) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE, "Cannot buy"), null);
				return;
			}
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
						ITEM_TYPE_INAPP, extraData);
				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
					return;
				}
				// BUY_INTENT is a PendingIntent whose sender opens the store's purchase screen.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the screen starts so handleActivityResult can match the result to
				// this flow.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			} catch (RemoteException | IntentSender.SendIntentException e) {
				// Cleared so a stray result for this request code is ignored.
				mPurchaseListener = null;
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
			}
		});
	}

	/**
	 * Ends the purchase flow started with requestCode; results for other request codes are left
	 * alone.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns when no purchase is pending, so each flow's listener is called at most
		// once.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second result for the same code is dropped.
		mPurchaseListener = null;
		// Trace: a resultCode other than RESULT_OK gives 1 (user canceled); RESULT_OK with no data
		// gives -2; otherwise the RESPONSE_CODE extra is used, or 0 when it is absent.
		int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
				: data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				if (json != null) {
					purchase = new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				}
			} catch (JSONException e) {
				logDebug("Bad purchase data: " + e);
			}
			// An OK answer with missing or unparsable purchase JSON becomes a bad response (-2).
			if (purchase == null) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response, purchase != null ? "Success" : "Purchase failed"), purchase);
	}

	/**
	 * Lists the owned in-app purchases, page by page.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(() -> {
			Inventory inv = new Inventory();
			int response = BILLING_RESPONSE_RESULT_OK;
			String continueToken = null;
			try {
				// The store lists owned items in pages. The first pass sends a null token, and
				// each later pass sends the continuation token of the page before, until none
				// comes back. A failing page stops the loop, but items already added stay in the
				// inventory.
				do {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
					response = owned.getInt("RESPONSE_CODE");
					if (response != BILLING_RESPONSE_RESULT_OK) {
						break;
					}
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Purchase data and signatures are paired by list index.
					for (int i = 0; i < data.size(); i++) {
						inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
					continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
				} while (continueToken != null && !continueToken.isEmpty());
			} catch (RemoteException e) {
				response = IABHELPER_REMOTE_EXCEPTION;
			} catch (JSONException e) {
				// Thrown by Purchase when an entry is not valid JSON.
				response = IABHELPER_BAD_RESPONSE;
			}
			listener.onQueryInventoryFinished(new IabResult(response, "Inventory"), inv);
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(() -> {
			int response;
			try {
				response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
			} catch (RemoteException e) {
				response = IABHELPER_REMOTE_EXCEPTION;
			}
			// The message names the sku, for example "Consume coins100".
			listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
		});
	}

	/**
	 * "code:description" for a Play Store response code or one of the helper's own (negative)
	 * codes.
	 */
	public static String getResponseDesc(int code) {
		// Examples: 7 gives "7:Item already owned", -3 gives "-3:Setup not done", and 9 or -4 fall
		// through to "9:Unknown" or "-4:Unknown".
		if (code >= 0 && code < RESPONSE_DESCS.length) {
			return code + ":" + RESPONSE_DESCS[code];
		}
		if (code < 0 && -code < HELPER_DESCS.length) {
			return code + ":" + HELPER_DESCS[-code];
		}
		return code + ":Unknown";
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
