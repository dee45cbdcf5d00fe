package com.cocos.game;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cocos.game.applovin.AppOpenAd;
import com.cocos.game.applovin.BannerAd;
import com.cocos.game.applovin.InterstitialAd;
import com.cocos.game.applovin.RewardedAd;
import com.cocos.lib.CocosActivity;
import com.gameanalytics.sdk.GameAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends CocosActivity implements GoogleBillingListener {
    protected GameConfig config = new GameConfig();
    private Referrer referrer;
    private Ad ad;
    private RemoteConfigsListener remoteConfigs;
    private InterstitialAd interstitial;
    private RewardedAd rewarded;
    private final List<BannerAd> banners = new ArrayList<>();
    private AppOpenAd appOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        referrer = new Referrer(this, config);

        GameAnalytics.configureBuild(config.gameVersion);
        remoteConfigs = new RemoteConfigsListener();
        remoteConfigs.Init(this);
        GameAnalytics.addRemoteConfigsListener(remoteConfigs);
        GameAnalytics.initialize(this, config.gameAnalyticsKey, config.gameAnalyticsSecret);

        // Each unit is built once: its constructor registers the script listeners.
        ad = new Ad(referrer);
        interstitial = new InterstitialAd(this, ad, config.interstitialId, "interstitial");
        rewarded = new RewardedAd(this, ad, config.rewardedId, "");
        String[] bannerIds = {config.banner1Id, config.banner2Id, config.banner3Id, config.banner4Id};
        double scale = config.bannerScale.isEmpty() ? 1.0 : Double.parseDouble(config.bannerScale);
        for (int i = 0; i < bannerIds.length; i++) {
            if (!bannerIds[i].isEmpty()) {
                banners.add(new BannerAd(this, ad, bannerIds[i], "banner" + (i + 1), i + 1, scale));
            }
        }
        if (!config.appOpen.isEmpty()) {
            appOpen = new AppOpenAd(this, ad, config.appOpen);
        }

        GoogleBillingManager billing = GoogleBillingManager.getInstance();
        billing.setBillingListener(this);
        billing.createClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        referrer.onResume();
    }

    @Override
    protected void onDestroy() {
        GoogleBillingManager.getInstance().endConn();
        super.onDestroy();
    }

    /** Each update goes to script as Purchase.Result.PurchasesUpdated {"code":..,"purchases":[..]}. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            JSONArray list = new JSONArray();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    list.put(new JSONObject(purchase.getOriginalJson()));
                }
            }
            JSONObject json = new JSONObject();
            json.put("code", billingResult.getResponseCode());
            json.put("purchases", list);
            ScriptBridge.getInstance().dispatchOnThread("Purchase.Result.PurchasesUpdated", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConsumeSus(String purchaseToken) {
    }

    @Override
    public void onProductDetailsSus(List<ProductDetails> skuDetailsList) {
    }
}
