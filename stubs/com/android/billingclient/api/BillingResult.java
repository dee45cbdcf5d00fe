// Stand-in for Google Play Billing (not rebuilt): it answers unpaid, with no purchases. Its purchase history is the
// file named by the setting billing.history (one purchase record JSON a line), empty by default.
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
