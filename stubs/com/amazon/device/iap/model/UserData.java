/* Stand-in for the Amazon IAP model (see PurchasingService): the signed-in store user. */
package com.amazon.device.iap.model;

public class UserData {
	private final String userId;

	public UserData(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
