/* Stand-in for the Amazon IAP model (see PurchasingService): the answer to a purchase. */
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, INVALID_SKU, FAILED, NOT_SUPPORTED }

	private final RequestStatus requestStatus;
	private final Receipt receipt;

	/** receipt is null unless the purchase was paid. */
	public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
		this.requestStatus = requestStatus;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
