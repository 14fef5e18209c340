/*
 * Robolectric shadow that replaces Manager's static native callbacks so tests can see them. Each
 * callback appends one string to the shared calls list instead of calling into native code.
 * Entries keep call order, and the list is static, so the test classes that use it clear it before
 * acting.
 */
package com.es.billing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records what the game's native side receives from Manager, as "name:arg:arg". */
@Implements(Manager.class)
public class ShadowManager {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeVerifyOrder(String param, String type) {
        // Type comes before param, giving "nativeVerifyOrder:TYPE:param", which tests split on the
        // first two colons.
        calls.add("nativeVerifyOrder:" + type + ":" + param);
    }

    @Implementation
    protected static void nativePurchaseSuccess(String productId) {
        calls.add("nativePurchaseSuccess:" + productId);
    }

    @Implementation
    protected static void nativePurchaseFailed(String productId) {
        calls.add("nativePurchaseFailed:" + productId);
    }

    @Implementation
    protected static void nativeCheckUnVerifiedPurchaseFinished() {
        calls.add("nativeCheckUnVerifiedPurchaseFinished");
    }

    @Implementation
    protected static void nativeDoesUserAllowTheNeededPermissions(boolean allow) {
        calls.add("nativeDoesUserAllowTheNeededPermissions:" + allow);
    }
}
