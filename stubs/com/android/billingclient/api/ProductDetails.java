// Stand-in for Google Play Billing (not rebuilt): it answers unpaid, with no purchases. Its purchase history is the
// file named by the setting billing.history (one purchase record JSON a line), empty by default.
package com.android.billingclient.api;

public class ProductDetails {
}
