/* Stand-in for the Amazon IAP model (see PurchasingService): a request's handle; callers ignore it. */
package com.amazon.device.iap.model;

public class RequestId {
}
