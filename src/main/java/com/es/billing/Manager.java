/*
 * Static billing entry points that forward to the store billing chosen by BillingManager; the
 * native methods carry results back. When no stored order is left, checkUnverifiedPurchase reports
 * that it has finished at once. Otherwise the stored order is resent, and the server's answer
 * comes back through verifyOver.
 */
package com.es.billing;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Manager {
	public static void buyProductWithId(String id, String userId) {
		BillingManager.getInstance().getBilling().buyProductWithId(Cocos2dxHelper.getActivity(), id, userId);
	}

	/**
	 * serverAnswer is the game server's answer to the nativeVerifyOrder request.
	 */
	public static void verifyOver(String serverAnswer) {
		BillingManager.getInstance().getBilling().verifyOver(serverAnswer);
	}

	public static void checkUnverifiedPurchase(String userId) {
		if (!BillingManager.getInstance().checkUnverifiedPurchase(userId)) {
			nativeCheckUnVerifiedPurchaseFinished();
		}
	}

	public static void doesUserAllowTheNeededPermissions(final boolean allow) {
		// The native call is queued onto the GL thread with queueEvent rather than made on the
		// caller's thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeDoesUserAllowTheNeededPermissions(allow);
			}
		});
	}

	public static native void nativeVerifyOrder(String param, String type);
	public static native void nativePurchaseSuccess(String productId);
	public static native void nativePurchaseFailed(String productId);
	public static native void nativeCheckUnVerifiedPurchaseFinished();
	public static native void nativeDoesUserAllowTheNeededPermissions(boolean allow);
}
