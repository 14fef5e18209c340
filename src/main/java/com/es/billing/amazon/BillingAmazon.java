/*
 * Runs Amazon in-app purchases. It registers a listener when constructed and asks for user data
 * and pending purchase updates. Successful receipts become locally stored orders, which are
 * encrypted and handed to the game's native side for server verification. The listener callbacks
 * feed handleReceipt, which resends stored data for a known receipt or builds a new AmazonIAPData
 * record. verifyOver takes the server answer, reports success or failure to the native side, marks
 * the order fulfilled with Amazon and deletes it, then checks for more unverified purchases.
 * amazonUserId and elestormUserId are shared between the purchase calls and the listener.
 */
package com.es.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.es.billing.BillingBase;
import com.es.billing.BillingDataBase;
import com.es.billing.BillingManager;
import com.es.billing.Manager;
import com.es.utils.IOUtils;
import com.es.utils.LangUtils;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class BillingAmazon extends BillingBase {
	private static final String TAG = "BillingAmazon";
	/**
	 * Game user id from the last buyProductWithId call; handleReceipt stores it with each new
	 * record.
	 */
	private String elestormUserId = "";
	/**
	 * Set by onUserDataResponse; buyProductWithId checks whether it is still empty.
	 */
	private String amazonUserId = "";
	private final String appid = "";

	public BillingAmazon(Context context) {
		Log.d(TAG, "Sandbox Mode:" + PurchasingService.IS_SANDBOX_MODE);
		PurchasingListener amazonListener = new AmazonListener();
		// The listener is registered with the Cocos2dx activity context, and the two requests
		// below answer through it.
		PurchasingService.registerListener(Cocos2dxActivity.getContext(),
				amazonListener);
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates(false);
	}

	@Override
	public void buyProductWithId(Activity act, String id, String userId) {
		elestormUserId = userId;
		// While the Amazon user id is still empty, this call only requests user data and does not
		// start a purchase, so the purchase begins only on a later call made after
		// onUserDataResponse has run.
		if (amazonUserId.isEmpty()) {
			PurchasingService.getUserData();
		} else {
			PurchasingService.purchase(id);
		}
	}

	@Override
	public void verifyFromServer(String data, String signiture,
			String productId, String orderId) {
		Log.i(TAG, data);
		// The data is first encrypted by IOUtils, then URI-encoded; the second argument of
		// Uri.encode is the set of characters allowed to stay unencoded.
		final String param = Uri.encode(IOUtils.encrypt(data), "ENCRYPT_KEY_PLACEHOLDER");
		// Native verification is queued onto the GL thread; signiture, productId and orderId play
		// no part in this path.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Manager.nativeVerifyOrder(param, "PURCHASE_VERIFYORDER_AMAZON");
			}
		});

	}
	
	/**
	 * Used by handleReceipt, which only has the purchase data to send.
	 */
	public void verifyFromServer(String data){
		verifyFromServer(data, "", "","");
	}
	
	public void showMessage(final String msg){
		// The toast is built inside a runnable queued on the GL view, using the helper's activity.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(Cocos2dxHelper.getActivity(),
						msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	@Override
	public void verifyOver(String verifyResult) {
		// Decrypted with the same key string that verifyFromServer used to encrypt.
		String decryptData = IOUtils.decrypt(verifyResult, "ENCRYPT_KEY_PLACEHOLDER");
		JSONObject response = LangUtils.parseJsonObject(decryptData);
		Log.d(TAG, response.toString());
		int status = response.optInt("status");
		String orderid = response.optString("orderId");
		String productId = response.optString("itemId");
		boolean isSuccess = false;
		// Success needs status 0 and the order still being in the local database. For example,
		// status 0 with a stored orderId reports success for itemId, while status 1, or an order
		// already deleted, reports failure.
		if (status == 0){
			BillingDataBase.BillingRecord r = BillingManager.getInstance().db().queryOrder(orderid);
			if (r != null){
				isSuccess = true;
			}
		}
		if (isSuccess)
			Manager.nativePurchaseSuccess(productId);
		else
			Manager.nativePurchaseFailed(productId);
		// Fulfillment is sent and the order is deleted whatever the outcome, so a failed order is
		// not retried from the database.
		PurchasingService.notifyFulfillment(orderid,
				FulfillmentResult.FULFILLED);
		BillingManager.getInstance().db().deleteOrder(orderid);
		// When the check returns false, the native side is told that the unverified-purchase pass
		// is over.
		if (!BillingManager.getInstance().checkUnverifiedPurchase(null)){
			Manager.nativeCheckUnVerifiedPurchaseFinished();
		}
	}

	public class AmazonListener implements PurchasingListener {

		@Override
		public void onUserDataResponse(UserDataResponse userDataResponse) {
			Log.d(TAG, "onUserDataResponse: " + userDataResponse.toString());
			// Once this is set, buyProductWithId goes straight to PurchasingService.purchase.
			amazonUserId = userDataResponse.getUserData().getUserId();
		}

		@Override
		public void onProductDataResponse(
				ProductDataResponse productDataResponse) {

			final ProductDataResponse.RequestStatus status = productDataResponse
					.getRequestStatus();
			Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		}

		@Override
		public void onPurchaseUpdatesResponse(
				PurchaseUpdatesResponse purchaseUpdatesResponse) {

			final PurchaseUpdatesResponse.RequestStatus purStatus = purchaseUpdatesResponse
					.getRequestStatus();

			switch (purStatus) {
			case SUCCESSFUL:
				Iterator<Receipt> it = purchaseUpdatesResponse.getReceipts()
						.iterator();
				// Only the first receipt in this response is handled. More pages are requested
				// only when the response holds no receipts and hasMore is true.
				if (it.hasNext()) {
					Receipt receipt = it.next();
					handleReceipt(receipt);
				} else {
					if (purchaseUpdatesResponse.hasMore()){
						PurchasingService.getPurchaseUpdates(false);
					}
				}

				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {

			final PurchaseResponse.RequestStatus status = purchaseResponse
					.getRequestStatus();

			switch (status) {
			case SUCCESSFUL:
				handleReceipt(purchaseResponse.getReceipt());
				break;

			case INVALID_SKU:
			case FAILED:
			case NOT_SUPPORTED:
				// No receipt exists on failure, so an empty product id is reported.
				Manager.nativePurchaseFailed("");
				Log.d(TAG, "onPurchaseResponse: failed");
				break;
			}
		}

	}

	/**
	 * The receipt id is the order key. If it is already stored, the saved purchase data is sent
	 * again. Otherwise a record is built from the current user ids and the receipt, stored with 0
	 * in the last argument, and then verified.
	 */
	public void handleReceipt(Receipt receipt) {
		String keyId = receipt.getReceiptId();
		BillingDataBase.BillingRecord r = BillingManager.getInstance().db().queryOrder(keyId);
		if (r != null){
			verifyFromServer(r.purchaseData);
		} else {
			AmazonIAPData item = new AmazonIAPData();
			item.setAmazonUserID(amazonUserId);
			item.setUserID(elestormUserId);
			item.setAppid(appid);
			item.setReceiptId(receipt.getReceiptId());
			item.setItemType(receipt.getProductType());
			item.setSKU(receipt.getSku());
			// The receipt id fills both key arguments of insertData.
			BillingManager.getInstance().db().insertData(elestormUserId, item.getParams(), keyId, keyId, 0);
			verifyFromServer(item.getParams());
		}
	}
}
