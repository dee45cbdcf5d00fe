package com.android.billingclient.api;

/** Test access to the Play Billing stand-in: past purchases and a purchases update, as Play would give them. */
public class BillingUpdates {
    public static void deliver(BillingClient client, BillingResult result, java.util.List<Purchase> purchases) {
        client.listener.onPurchasesUpdated(result, purchases);
    }

    public static void history(PurchaseHistoryRecord... records) {
        BillingClient.history.clear();
        BillingClient.history.addAll(java.util.Arrays.asList(records));
    }
}
