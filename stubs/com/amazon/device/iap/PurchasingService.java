/*
 * Stand-in for the Amazon Appstore's in-app purchasing service (the served 3.x SDK lacks
 * IS_SANDBOX_MODE, and no machine here has the Appstore). Each request answers through the
 * registered listener on the main looper. A purchase is unpaid (FAILED) unless a test called
 * payNextPurchase; a paid one gives a receipt that stays in the purchase updates until fulfilled.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	/** The one user signed in to this store. */
	public static final String USER_ID = "amzn-user-1";

	private static PurchasingListener listener;
	private static final List<Receipt> unfulfilled = new ArrayList<>();
	private static boolean nextPaid;
	private static int receiptCount;

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	/** Test-only: the user pays for the next purchase. */
	public static void payNextPurchase() {
		nextPaid = true;
	}

	public static RequestId getUserData() {
		return answer(() -> listener.onUserDataResponse(new UserDataResponse(new UserData(USER_ID))));
	}

	/** Lists every paid receipt not yet fulfilled, whatever reset says. */
	public static RequestId getPurchaseUpdates(boolean reset) {
		List<Receipt> receipts = new ArrayList<>(unfulfilled);
		return answer(() -> listener.onPurchaseUpdatesResponse(
				new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts)));
	}

	/**
	 * Any sku is accepted; the Appstore answers INVALID_SKU for one it doesn't sell.
	 */
	public static RequestId purchase(String sku) {
		Receipt receipt = nextPaid ? new Receipt("receipt-" + ++receiptCount, sku, ProductType.CONSUMABLE) : null;
		nextPaid = false;
		if (receipt != null) {
			unfulfilled.add(receipt);
		}
		PurchaseResponse response = new PurchaseResponse(receipt == null ? PurchaseResponse.RequestStatus.FAILED
				: PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
		return answer(() -> listener.onPurchaseResponse(response));
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		unfulfilled.removeIf(receipt -> receipt.getReceiptId().equals(receiptId));
	}

	private static RequestId answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
		return new RequestId();
	}
}
