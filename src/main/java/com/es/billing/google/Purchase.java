/*
 * Parses the Play Store's purchase JSON into read-only fields and keeps the raw JSON and signature
 * unchanged for the game server. Only malformed JSON throws: optString and optLong fill a missing
 * key with an empty string or 0.
 */
package com.es.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the purchase JSON from the Play Store and its signature.
 */
public class Purchase {
	private final String mOrderId;
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		// The JSON's productId is what the rest of the code calls the sku.
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		// Kept verbatim, since the signature covers exactly this text.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
