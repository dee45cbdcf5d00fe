// Stand-in for Google Play Billing (not rebuilt): it answers unpaid, with no purchases and an empty purchase history.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
