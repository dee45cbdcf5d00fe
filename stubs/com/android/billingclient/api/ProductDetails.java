// Stand-in for Google Play Billing (not rebuilt): it answers unpaid, with no purchases and an empty purchase history.
package com.android.billingclient.api;

public class ProductDetails {
}
