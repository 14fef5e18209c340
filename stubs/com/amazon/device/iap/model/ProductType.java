/* Stand-in for the Amazon IAP model (see PurchasingService): the game sells consumables only. */
package com.amazon.device.iap.model;

public enum ProductType { CONSUMABLE }
