package com.es.billing;

import android.app.Activity;
import android.content.Intent;

/**
 * A store's billing: buys, sends the purchase to the game's server and handles its answer.
 */
public abstract class BillingBase {
	public abstract void buyProductWithId(Activity act, String id, String userId);

	public abstract void verifyFromServer(String data, String signiture,
			String productId, String orderId);

	/**
	 * verifyResult is the game server's answer, passed on by Manager.verifyOver.
	 */
	public abstract void verifyOver(String verifyResult);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Default does nothing; stores that hold a connection override it.
	 */
	public void onDestroy() {
	}
}
