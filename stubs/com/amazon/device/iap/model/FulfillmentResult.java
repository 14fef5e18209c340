/* Stand-in for the Amazon IAP model (see PurchasingService): what the app tells the store. */
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED }
