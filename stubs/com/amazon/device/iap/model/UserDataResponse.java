/* Stand-in for the Amazon IAP model (see PurchasingService): the answer to getUserData. */
package com.amazon.device.iap.model;

public class UserDataResponse {
	private final UserData userData;

	public UserDataResponse(UserData userData) {
		this.userData = userData;
	}

	public UserData getUserData() {
		return userData;
	}
}
