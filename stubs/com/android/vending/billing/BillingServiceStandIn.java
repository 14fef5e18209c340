/*
 * Stand-in for the Play Store's billing service (the Play Store is not served): it owns nothing
 * (unpaid) until a test's own call to pay() adds a purchase; getPurchases lists the owned ones and
 * consumePurchase removes one. It runs in the app's process, so purchases carry this package.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends Service {
    /** purchase token -> {purchase JSON, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /**
     * Test-only: pays for the sku, which is then owned; returns the result the Play Store's
     * purchase screen gives back.
     */
    public Intent pay(String sku, String orderId, String payload) throws Exception {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", orderId).put("packageName", getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", token).put("developerPayload", payload).toString();
        // no signing key here: the signature is the Base64 SHA-256 of the data
        String signature = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
        owned.put(token, new String[] { json, signature });
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Only version 3 inapp gives 0; the Play Store also answers 0 for subs.
                return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                        .putExtra("developerPayload", developerPayload);
                Bundle b = new Bundle();
                // Always 0; the Play Store answers 7 for an owned sku.
                b.putInt("RESPONSE_CODE", 0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE));
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
                for (String[] p : owned.values()) {
                    data.add(p[0]);
                    signatures.add(p[1]);
                }
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        };
    }
}
