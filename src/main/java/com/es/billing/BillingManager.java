package com.es.billing;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.es.billing.amazon.BillingAmazon;
import com.es.billing.google.BillingGoogle;
import com.es.utils.BaseConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the order database and the store billing of this build: Amazon when BaseConfig.SOURCE is
 * "amazon", else Google Play.
 */
public class BillingManager {
	private static BillingManager instance = null;

	private final BillingDataBase db;
	private final BillingBase billing;

	/**
	 * Built on first use with the Cocos2d-x activity's context. onDestroy clears it, so the next
	 * call builds a new one.
	 */
	public static BillingManager getInstance() {
		if (instance == null) {
			instance = new BillingManager(Cocos2dxActivity.getContext());
		}
		return instance;
	}

	private BillingManager(Context context) {
		db = new BillingDataBase(context);
		billing = isAmazon() ? new BillingAmazon(context) : new BillingGoogle(context);
	}

	public boolean isAmazon() {
		return "amazon".equalsIgnoreCase(BaseConfig.SOURCE);
	}

	public BillingDataBase db() {
		return db;
	}

	public BillingBase getBilling() {
		return billing;
	}

	public PreferenceManager.OnActivityResultListener getResultListener() {
		return new PreferenceManager.OnActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				billing.onActivityResult(requestCode, resultCode, data);
				// Reports the result as not handled.
				return false;
			}
		};
	}

	/**
	 * Releases the store and drops the instance, so the next activity gets a fresh one.
	 */
	public void onDestroy() {
		billing.onDestroy();
		db.close();
		instance = null;
	}

	/**
	 * Sends the first order stored for the user (null: any user) to the server again; false when
	 * none is left.
	 */
	public boolean checkUnverifiedPurchase(String userId) {
		BillingDataBase.BillingRecord r = db.queryUserOrder(userId);
		if (r == null) {
			return false;
		}
		// The row is not deleted here, so calling again before it is removed resends the same
		// order.
		billing.verifyFromServer(r.purchaseData, r.signature, r.userId, r.orderId);
		return true;
	}
}
