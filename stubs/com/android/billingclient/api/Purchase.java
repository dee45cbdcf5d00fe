// Stand-in for Google Play Billing (not rebuilt): it answers unpaid, with no purchases and an empty purchase history.
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
