/*
 * Wraps one AppLovin MAX rewarded ad unit and bridges it to game script. The constructor registers
 * handlers for the Ready, Play and Reload requests from script and starts the first load. MAX
 * listener callbacks report display, hide, display failure and reward back to script as events.
 * Load failures retry with exponential backoff, and each hide or display failure starts a fresh
 * load so another ad becomes available. The single rewardedAd instance is shared by the script
 * handlers and the callbacks, and only a Reload request replaces it.
 */
package com.cocos.game.applovin;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAd implements MaxRewardedAdListener {

    private AppActivity m_activity;
    private String m_id;
    private MaxRewardedAd rewardedAd;
    private int retryAttempt;
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private JsbBridgeWrapper adaptee = JsbBridgeWrapper.getInstance();
    private Ad m_ad;
    private static boolean isFirstLoad = true;

    public RewardedAd(AppActivity activity, Ad ad, String id, String adMobId) {

        // The reply wraps the boolean in a data field, e.g. {"data":true}. The handler reads
        // rewardedAd only when it runs, so registering it before that field is set does not matter
        // once construction has finished.
        scriptBridge.listen("Ad.Rewarded.Ready", (Map<String, Object> m) -> {
            String json = "{\"data\":" + this.isReady() + "}";
            adaptee.dispatchEventToScript("Ad.Rewarded.Ready", json);
        });

        m_activity = activity;
        m_ad = ad;
        m_id = id;

        scriptBridge.listen("Ad.Rewarded.Play", (Map<String, Object> m) -> {
            showAd();
        });

        scriptBridge.listen("Ad.Rewarded.Reload", (Map<String, Object> m) -> {
            // Destroys the old instance before fetching one for the same unit id, then reattaches
            // both listeners so the new instance reports its load and revenue here.
            rewardedAd.destroy();
            rewardedAd = MaxRewardedAd.getInstance(m_id, activity);
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(m_ad);
            rewardedAd.loadAd();
        });

        rewardedAd = MaxRewardedAd.getInstance(id, activity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(ad);
        rewardedAd.loadAd();
    }

    public boolean isReady() {
        return rewardedAd.isReady();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        scriptBridge.dispatchOnThread("Ad.Rewarded.DisplayFailed", "{\"data\":{}}");
        // Play is answered with false after a failed display and with true after a hide, so script
        // gets one result event per show that started.
        scriptBridge.dispatchOnThread("Ad.Rewarded.Play","{\"data\":false}");
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        scriptBridge.dispatchOnThread("Ad.Rewarded.Displayed", "{\"data\":{}}");
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws a JSONException it is swallowed, and the impression event still goes
            // out with whatever fields were added before it.
            jsonObject.put("country", AppLovinSdk.getInstance(m_activity).getConfiguration().getCountryCode());
            jsonObject.put("network_name", ad.getNetworkName());
            jsonObject.put("adunit_id", ad.getAdUnitId());
            jsonObject.put("adunit_format", ad.getFormat().getLabel());
            jsonObject.put("placement", ad.getPlacement());
            jsonObject.put("creative_id", ad.getCreativeId());
            jsonObject.put("revenue", ad.getRevenue());
        } catch (JSONException jsonException) {
        }

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {

                // Revenue is sent as a bare decimal string such as 0.0125, not wrapped in a data
                // object like the other events.
                String revenueAsString = Double.toString(ad.getRevenue());
                adaptee.dispatchEventToScript("Analytics.Rewarded.Revenue", revenueAsString);
            }
        });

        //设置自定义的广告事件属性
        GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, jsonObject);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        scriptBridge.dispatchOnThread("Ad.Rewarded.Hidden", "{\"data\":{}}");
        scriptBridge.dispatchOnThread("Ad.Rewarded.Play","{\"data\":true}");
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        retryAttempt++;

        // The delay is 2^min(5, retryAttempt) seconds: 2 s after the first failure, then 4, 8 and
        // 16 s, and 32 s for the fifth and every later failure. new Handler() posts to the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rewardedAd.loadAd();
            }

        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt))));

    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        // Resets the backoff so that the next load failure waits 2 seconds again.
        retryAttempt = 0;
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        scriptBridge.dispatchOnThread("Ad.Rewarded.UserRewarded", "{\"data\":{}}");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    public void showAd() {

        // When no ad is loaded the call does nothing, and script receives no Play result for this
        // request.
        if (this.isReady()) {
            rewardedAd.showAd();
        }

    }

}
