// Stand-in for Google Play Billing (not rebuilt): it answers unpaid, with no purchases. Its purchase history is the
// file named by the setting billing.history (one purchase record JSON a line), empty by default.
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
