package com.es.billing.google;

/**
 * Represents the result of an in-app billing operation.
 * A result is basically a response code accompanied by a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;
	public IabResult(int response, String message) {
		mResponse = response;
		// A null or whitespace-only message is replaced by the description of the response code.
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		}
		else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	/**
	 * Response code 0 is the only success; every other code counts as failure.
	 */
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
