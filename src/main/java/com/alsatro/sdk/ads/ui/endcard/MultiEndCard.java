/*
 * Builds the end card shown after a two-offer video. show inflates one row per offer from
 * MultiCreativeMaterial, each with a frame of that offer's video, its title and description, and
 * an animated download button. It adds the card to the container and fires each offer's companion
 * creativeView trackers at that offer's price. A tap on a row or its button opens that offer's
 * click-through. The first tap for the current responseId, as held in the shared click map, also
 * fires that offer's click trackers, the OM click and the host callback. The setters must run
 * before show; hide and release undo it.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.support.ButtonAnimator;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 多 Offer 结束卡：两个 Offer 各一行（视频第一帧、标题、描述、下载按钮），点击打开各自的落地页；
 * 显示时上报各 Offer 伴随广告的 creativeView，首次点击上报该 Offer 的点击追踪
 */
public class MultiEndCard {
    private static final String TAG = "MultiEndCard->";

    /**
     * Fixed at construction; show returns at once when it is null.
     */
    private final MultiCreativeMaterial material;
    private Context mContext;
    private ViewGroup containerViewGroup;
    private AdChainMetrics adChainMetrics;
    private MediaEvents mediaEvents;
    private String responseId;
    /**
     * Shared map keyed by responseId. Only an entry holding FALSE lets a click count as the first,
     * so a missing key never fires the first-click reports.
     */
    private Map<String, Boolean> clickMap;
    private OnEndCardClickCallback clickCallback;
    private View endCardView;

    public MultiEndCard(MultiCreativeMaterial material) {
        this.material = material;
    }

    /**
     * Must be called before show; with no container, show only logs a warning.
     */
    public void setContextAndContainer(Context context, ViewGroup containerViewGroup) {
        this.mContext = context;
        this.containerViewGroup = containerViewGroup;
    }

    public void setMetricsAdChain(AdChainMetrics adChainMetrics) {
        this.adChainMetrics = adChainMetrics;
    }

    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    public void setAdData(String responseId, Map<String, Boolean> clickMap, Map<String, Boolean> showMap) {
        this.responseId = responseId;
        this.clickMap = clickMap;
    }

    public void setOnEndCardClickCallback(OnEndCardClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * Both rows are bound first, then the container is made visible and the card added. The show
     * event and creativeView reports follow only once the view is in place, and a throw anywhere
     * stops the remaining steps and is reported.
     */
    public void show() {
        try {
            if (containerViewGroup == null || material == null) {
                SdkLogger.warn(TAG + "容器或素材为空，无法显示 EndCard");
                return;
            }
            endCardView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_endcard_multi, containerViewGroup, false);
            bindOffer(endCardView.findViewById(R.id.bx_ads_endcard_multi_first), material.getFirstInLine(),
                    material.getFirstAd(), material.getFirstVideoUrl(), material.getFirstVideoFile(), material.getFirstVideoClicks(),
                    material.getFirstPrice());
            bindOffer(endCardView.findViewById(R.id.bx_ads_endcard_multi_second), material.getSecondInLine(),
                    material.getSecondAd(), material.getSecondVideoUrl(), material.getSecondVideoFile(), material.getSecondVideoClicks(),
                    material.getSecondPrice());
            containerViewGroup.setVisibility(View.VISIBLE);
            containerViewGroup.addView(endCardView);
            if (adChainMetrics != null) {
                adChainMetrics.recordEvent(1);
            }
            // Each offer's companion trackers are fired with that offer's own price, not a shared
            // one.
            reportShow(material.getFirstEndCard(), material.getFirstPrice());
            reportShow(material.getSecondEndCard(), material.getSecondPrice());
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "显示 EndCard 异常: ", e);
        }
    }

    /** 结束卡曝光：上报 Offer 伴随广告的 creativeView 追踪 */
    private void reportShow(VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion endCard, double price) {
        // A null companion or missing tracking events means nothing to report; only events named
        // exactly creativeView are fired.
        if (endCard == null || endCard.getTrackingEvents() == null) return;
        for (VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking tracking : endCard.getTrackingEvents().getTrackingList()) {
            if (tracking != null && "creativeView".equals(tracking.getEvent())) {
                TrackingReporter.report(tracking.getUrl(), price, TAG);
            }
        }
    }

    private void bindOffer(View item, VAST.Ad.InLine inLine, AdData.BidResponse.SeatBid.Bid bid, String videoUrl, File videoFile,
                           VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks, double price) {
        // A row missing from the layout makes that offer be skipped without error.
        if (item == null) return;
        ImageView icon = item.findViewById(R.id.bx_ads_endcard_multi_icon);
        TextView title = item.findViewById(R.id.bx_ads_endcard_multi_title);
        TextView desc = item.findViewById(R.id.bx_ads_endcard_multi_desc);
        TextView download = item.findViewById(R.id.bx_ads_endcard_multi_download);
        // Without an in-line, the title and description keep the layout's text.
        if (inLine != null) {
            title.setText(inLine.getAdTitle());
            desc.setText(inLine.getDescription());
        }
        // The icon shows the offer's video frame: it is shown when loading succeeds and hidden
        // when it fails, and both return false.
        ImageLoader.ImageLoadCallback iconCallback = new ImageLoader.ImageLoadCallback() {
            @Override
            public boolean onSuccess() {
                ViewVisibility.show(icon);
                return false;
            }

            @Override
            public boolean onFailed(String error) {
                ViewVisibility.hide(icon);
                return false;
            }
        };
        // A downloaded file that exists is preferred over the URL; with neither, the icon is
        // hidden.
        if (videoFile != null && videoFile.exists()) {
            ImageLoader.loadLocalVideoFrame(mContext, videoFile, icon, iconCallback);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            ImageLoader.loadNetworkVideoFrame(mContext, videoUrl, icon, iconCallback);
        } else {
            ViewVisibility.hide(icon);
        }
        // The download button animation runs until hide stops it for both rows.
        ButtonAnimator.start(download, 6f, 1200L);
        // Read once at bind time, so the row and its button share the same click URL and trackers
        // and count as one offer's click.
        String clickUrl = videoClicks != null ? videoClicks.getClickThrough() : null;
        List<String> clickTrackers = videoClicks != null ? videoClicks.getClickTrackingList() : null;
        item.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onOfferClick(bid, clickUrl, clickTrackers, price);
            }
        });
        download.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onOfferClick(bid, clickUrl, clickTrackers, price);
            }
        });
    }

    /**
     * Example: with the map holding the responseId as false, the first tap reports the chain
     * click, flips the entry to true, calls back, fires the trackers and the OM click. A second
     * tap only reports the chain click and opens the page.
     */
    private void onOfferClick(AdData.BidResponse.SeatBid.Bid bid, String clickUrl, List<String> clickTrackers, double price) {
        try {
            if (adChainMetrics != null) {
                adChainMetrics.reportClick(true);
            }
            if (clickMap != null && Boolean.FALSE.equals(clickMap.get(responseId))) {
                clickMap.put(responseId, true);
                if (clickCallback != null) {
                    clickCallback.onEndCardClick();
                }
                TrackingReporter.reportClicks(clickTrackers, price, TAG);
                if (mediaEvents != null) {
                    mediaEvents.adUserInteraction(InteractionType.CLICK);
                }
            }
            // The landing page opens on every tap, but only when there is a click-through URL and
            // the context is an Activity.
            if (!TextUtils.isEmpty(clickUrl) && mContext instanceof Activity) {
                AdViewHelper.openUrl(mContext, clickUrl, null, adChainMetrics, AdViewHelper.getInteractionType(bid), responseId);
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "EndCard 点击异常: ", e);
        }
    }

    /**
     * Stops both button animations before dropping the card, then empties the container; when no
     * card was shown, only the container is emptied.
     */
    public void hide() {
        try {
            if (endCardView != null) {
                ButtonAnimator.stop(endCardView.findViewById(R.id.bx_ads_endcard_multi_first).findViewById(R.id.bx_ads_endcard_multi_download));
                ButtonAnimator.stop(endCardView.findViewById(R.id.bx_ads_endcard_multi_second).findViewById(R.id.bx_ads_endcard_multi_download));
                endCardView = null;
            }
            if (containerViewGroup != null) {
                containerViewGroup.removeAllViews();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "移除 EndCard 异常: ", e);
        }
    }

    /**
     * After release the container is null, so a later show only logs a warning until
     * setContextAndContainer runs again.
     */
    public void release() {
        hide();
        containerViewGroup = null;
    }
}
