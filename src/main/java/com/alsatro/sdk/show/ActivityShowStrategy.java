/*
 * Launches full-screen reward ad activities for image or video bids. Each show call first notifies
 * the tracker. It then, on the UI thread, stores the tracking pair in a registry, along with the
 * VAST and bid lists for video. It passes the remaining data to the target activity class through
 * that class's static setAdData and starts the activity with the registry id as an intent extra.
 * Any throwable that reaches a catch goes to ErrorReporter and, when metrics is set, is reported
 * as AD_SHOW_FAILED.
 */
package com.alsatro.sdk.show;

import android.app.Activity;
import android.content.Intent;

import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.RewardImgPlayActivity;
import com.alsatro.sdk.ads.ui.RewardVideoPlayActivity;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.request.AdRequestEntry;
import com.alsatro.sdk.request.AdRequestRegistry;
import com.safedk.android.utils.Logger;

import java.util.List;

public class ActivityShowStrategy implements ShowStrategy {
    /**
     * These fields are public and replaced by bindChain. The posted lambdas read them when they
     * run, not when the show call was made.
     */
    public AdChainMetrics metrics;
    public AdTracker chainHandler;
    public static final String LOG_PREFIX = "Activity展示策略->";

    public ActivityShowStrategy(AdChainMetrics metrics, AdTracker chainHandler) {
        this.metrics = metrics;
        this.chainHandler = chainHandler;
    }

    @Override
    public void showRewardImage(Activity activity,List<String> listImageUrl, List<AdData.BidResponse.SeatBid.Bid> bidList, double bidPrice, String currency, BXTemplateAd.BaseAdListener listener) {
        try {
            // onPrepare runs on the caller's thread, before the UI work is posted.
            if (chainHandler != null) {
                chainHandler.onPrepare();
            }
            SdkLogger.info(LOG_PREFIX + "准备播放图片广告");
            activity.runOnUiThread(() -> {
                // The registry id is the only link from the launched activity back to this call's
                // metrics and tracker.
                String id = AdRequestRegistry.register(new AdRequestEntry(metrics, chainHandler));

                // setAdData must come before startActivity so the static data is in place when the
                // activity starts. The cast requires listener to be a RewardAdListener or null.
                RewardImgPlayActivity.setAdData(listImageUrl,bidList, bidPrice, currency,(BXTemplateAd.RewardAdListener) listener);
                Intent intent = new Intent(activity, RewardImgPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_reward_img_request_id", id);
                startActivityWithLog(activity, intent);
                ViewVisibility.hideSystemUi(activity);
            });

        } catch (Throwable t) {
            ErrorReporter.report(LOG_PREFIX + "广告显示出现异常 : ", t);
            if (metrics != null) {
                // The message appends t.toString() and the throwable is kept as the cause, so both
                // ErrorReporter and metrics receive the failure.
                AdError err = AdError.create(BxErrorCode.AD_SHOW_FAILED, LOG_PREFIX + "广告显示出现异常: " + t).withCause(t);
                metrics.reportError(err);
            }
        }
    }

    @Override
    public void showRewardVideo(Activity activity, BXAdConfig config, List<VAST.Ad.InLine> vastsInLine, List<AdData.BidResponse.SeatBid.Bid> bidList, long bidId, double bidPrice, String currency, BXTemplateAd.BaseAdListener listener) {
        try {
            if (chainHandler != null) {
                chainHandler.onPrepare();
            }
            // The catch sees exceptions from this lambda only when the method runs on the UI
            // thread, where runOnUiThread executes it at once. Otherwise the lambda runs later,
            // outside this try.
            activity.runOnUiThread(() -> {
                // Unlike the image path, the VAST inline list and bid list travel in the registry
                // entry, and only price, currency and listener go through setAdData.
                String id = AdRequestRegistry.register(new AdRequestEntry(metrics, chainHandler, vastsInLine, bidList));

                RewardVideoPlayActivity.setAdData(bidPrice, currency, (BXTemplateAd.RewardAdListener) listener);
                Intent intent = new Intent(activity, RewardVideoPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_reward_video_request_id", id);
                startActivityWithLog(activity, intent);
                ViewVisibility.hideSystemUi(activity);
            });
        } catch (Throwable t) {
            ErrorReporter.report(LOG_PREFIX + "广告显示出现异常 : ", t);
            if (metrics != null) {
                AdError err = AdError.create(BxErrorCode.AD_SHOW_FAILED, LOG_PREFIX + "广告显示出现异常: " + t).withCause(t);
                metrics.reportError(err);
            }
        }
    }

    // Logs the call through SafeDK before starting the activity; a null intent is ignored.
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void bindChain(AdChainMetrics metrics, AdTracker chainHandler) {
        this.metrics = metrics;
        this.chainHandler = chainHandler;
    }
}
