/*
 * Owns one MAX interstitial and exposes it to script through ScriptBridge listeners.
 * "Ad.Interstitial.Ready" replies with the readiness flag, "Ad.Interstitial.Play" shows the ad if
 * one is loaded, and "Ad.Interstitial.Reload" replaces the ad object and loads again. Failed loads
 * retry with an exponential back-off. After a hide or a display failure a new ad is loaded, and
 * script receives "Ad.Interstitial.Play" with true or false. Each displayed impression is sent to
 * script as revenue and to GameAnalytics as a MAX impression event.
 */
package com.cocos.game.applovin;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd implements MaxAdListener {
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private JsbBridgeWrapper adaptee = JsbBridgeWrapper.getInstance();

    private AppActivity m_activity;
    private Ad m_ad;
    private String m_id;
    private MaxInterstitialAd interstitialAd;

    /**
     * Counts consecutive failed loads; it goes back to 0 on a successful load and sets the retry
     * delay.
     */
    private int retryAttempt;

    private static boolean isFirstLoad = true;

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public InterstitialAd(AppActivity activity, Ad ad, String id, String name) {
        scriptBridge.listen("Ad.Interstitial.Ready", p -> {
            // The reply is {"data":true} when an ad is loaded and {"data":false} otherwise.
            String jsonString = "{\"data\":" + this.isReady() + "}";
            adaptee.dispatchEventToScript("Ad.Interstitial.Ready", jsonString);
        });
        scriptBridge.listen("Ad.Interstitial.Play", p -> {
            this.showAd();
        });

        m_activity = activity;
        m_ad = ad;
        m_id = id;

        scriptBridge.listen("Ad.Interstitial.Reload", p -> {
            Log.d("ADTEST","Ad.Interstitial.Reload!!!!!!111 ");
            // The old ad is destroyed before the new one is created. The replacement reuses the
            // id, activity and revenue listener kept in the m_ fields, and it receives the same
            // callbacks.
            interstitialAd.destroy();
            interstitialAd = new MaxInterstitialAd(m_id, m_activity);
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(m_ad);
            interstitialAd.loadAd();

        });

        interstitialAd = new MaxInterstitialAd(id, activity);
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(ad);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        retryAttempt++;
        // The no-argument Handler binds to the looper of the thread that delivered this callback,
        // so the retry runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt))));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        scriptBridge.dispatchOnThread("Ad.Interstitial.Displayed", "{\"data\":{}}");

        JSONObject jsonObject = new JSONObject();
        // All puts share one try, so a JSONException skips the remaining fields, but the partial
        // object is still logged and sent below.
        try {
            jsonObject.put("country", AppLovinSdk.getInstance(m_activity).getConfiguration().getCountryCode());
            jsonObject.put("network_name", ad.getNetworkName());
            jsonObject.put("adunit_id", ad.getAdUnitId());
            jsonObject.put("adunit_format", ad.getFormat().getLabel());
            jsonObject.put("placement", ad.getPlacement());
            jsonObject.put("creative_id", ad.getCreativeId());
            jsonObject.put("revenue", ad.getRevenue());
        } catch (JSONException e) {
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Double.toString gives "0.0015" for 0.0015, but values below 0.001 come out in
                // exponent form, such as "5.0E-4".
                String revenueAsString = Double.toString(ad.getRevenue());
                adaptee.dispatchEventToScript("Analytics.Interstitial.Revenue", revenueAsString);
            }
        });
        Log.d("GameAnalytics","jsonString = " + jsonObject.toString());
        GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, jsonObject);
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        scriptBridge.dispatchOnThread("Ad.Interstitial.Hidden", "{\"data\":{}}");
        // Closing the ad sends a Play result of true; a display failure sends the same event with
        // false.
        scriptBridge.dispatchOnThread("Ad.Interstitial.Play", "{\"data\":true}");
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        scriptBridge.dispatchOnThread("Ad.Interstitial.Play", "{\"data\":false}");
        // Reloading here gives the next Play request a fresh ad.
        interstitialAd.loadAd();
    }

    public void showAd() {
        // When no ad is loaded, a Play request does nothing and no Play result is sent to script.
        if (isReady()) {
            interstitialAd.showAd();
        }
    }
}
