/* Stand-in for the Amazon IAP model (see PurchasingService): the answer to a product data request. */
package com.amazon.device.iap.model;

public class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus requestStatus;

	public ProductDataResponse(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
}
