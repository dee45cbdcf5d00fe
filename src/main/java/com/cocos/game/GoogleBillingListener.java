/*
 * Callback contract for purchase events. GoogleBillingManager passes each purchase update from its
 * BillingClient to onPurchasesUpdated once an implementation has been set with setBillingListener.
 */
package com.cocos.game;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleBillingListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    void onConsumeSus(String purchaseToken);
    void onProductDetailsSus(List<ProductDetails> skuDetailsList);
}
