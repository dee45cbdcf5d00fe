package com.android.billingclient.api;

/** Test access to the Play Billing stand-in: delivers a purchases update as Play would. */
public class BillingUpdates {
    public static void deliver(BillingClient client, BillingResult result, java.util.List<Purchase> purchases) {
        client.listener.onPurchasesUpdated(result, purchases);
    }
}
