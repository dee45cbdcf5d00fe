/*
 * Shows reward image or video ads as dialogs over the given Activity rather than as new
 * activities. Each call notifies the tracker, then on the UI thread builds the dialog, hands it
 * the current metrics and tracker, and shows it. Throwables caught here go to ErrorReporter and,
 * if metrics exists, become AD_SHOW_FAILED.
 */
package com.alsatro.sdk.show;

import android.app.Activity;

import com.alsatro.sdk.banner.RewardImgDialog;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.banner.VideoDialog;

import java.util.List;

public class DialogShowStrategy implements ShowStrategy {
    public AdChainMetrics metrics;
    public AdTracker chainHandler;

    public static final String LOG_PREFIX = "Dialog展示策略->";
    /**
     * Each show call replaces these references with the newest dialog, and this class never
     * dismisses the earlier one.
     */
    public VideoDialog videoDialog;
    public RewardImgDialog imageDialog;

    public DialogShowStrategy(AdChainMetrics metrics, AdTracker chainHandler) {
        this.metrics = metrics;
        this.chainHandler = chainHandler;
    }

    @Override
    public void showRewardImage(Activity activity,List<String> listImageUrl, List<AdData.BidResponse.SeatBid.Bid> bidList,double bidPrice, String currency, BXTemplateAd.BaseAdListener listener) {
        try {
            // Here the log comes before onPrepare, the reverse of the activity strategy.
            SdkLogger.info(LOG_PREFIX + "准备播放图片广告");
            if (chainHandler != null) {
                chainHandler.onPrepare();
            }
            activity.runOnUiThread(() -> {
                // The cast requires an InteractionAdListener or null, not the RewardAdListener the
                // activity strategy expects. A mismatch throws inside the UI-thread lambda.
                imageDialog = new RewardImgDialog(activity, listImageUrl,bidList, currency, (BXTemplateAd.InteractionAdListener) listener);
                // Metrics and tracker are attached before show(), so the dialog already holds them
                // when it is displayed.
                imageDialog.setAdChainMetrics(metrics);
                imageDialog.setChainHandler(chainHandler);
                imageDialog.show();

            });
        } catch (Throwable t) {
            ErrorReporter.report(LOG_PREFIX + "广告显示出现异常 : ", t);
            if (metrics != null) {
                AdError err = AdError.create(BxErrorCode.AD_SHOW_FAILED, LOG_PREFIX + "广告显示出现异常: " + t).withCause(t);
                metrics.reportError(err);
            }
        }
    }

    @Override
    public void showRewardVideo(Activity activity, BXAdConfig config, List<VAST.Ad.InLine> vastsInLine, List<AdData.BidResponse.SeatBid.Bid> bidList,long bidId, double bidPrice, String currency, BXTemplateAd.BaseAdListener listener) {
        try {
            if (chainHandler != null) {
                chainHandler.onPrepare();
            }
            activity.runOnUiThread(() -> {
                // Here the VAST inline list and bids go straight into the dialog constructor
                // instead of through a registry.
                videoDialog = new VideoDialog(activity, bidPrice, currency, (BXTemplateAd.InteractionAdListener) listener,vastsInLine,bidList);
                videoDialog.setAdChainMetrics(metrics);
                videoDialog.setChainHandler(chainHandler);
                videoDialog.show();
            });
        } catch (Throwable t) {
            ErrorReporter.report(LOG_PREFIX + "广告显示出现异常 : ", t);
            if (metrics != null) {
                AdError err = AdError.create(BxErrorCode.AD_SHOW_FAILED, LOG_PREFIX + "广告显示出现异常: " + t).withCause(t);
                metrics.reportError(err);
            }
        }
    }

    @Override
    public void bindChain(AdChainMetrics metrics, AdTracker chainHandler) {
        this.metrics = metrics;
        this.chainHandler = chainHandler;
    }
}
