/*
 * Picks and drives one end card shown in a container after a video ad. setAdData supplies the
 * material, then preBuildEndCard builds a multi, single-HTML or single-native card, and show, hide
 * and release forward to whatever was built. The metrics, OM media events and click callback
 * setters must run before preBuildEndCard, because it copies their current values into the card it
 * creates. clickMap and showMap are handed to the cards and keyed by responseId, so a click or
 * show can be counted once per response.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.helper.AdViewHelper;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EndCardHandler {
    private static final String TAG = "EndCardView->";

    private Context mContext;

    /**
     * preBuildEndCard sets one of these per call; show and hide act on the first non-null one in
     * the order H5, native, multi.
     */
    private SingleNativeEndCard singleNativeEndCard;
    private SingleH5EndCard singleH5EndCard;
    private MultiEndCard multiEndCard;
    /**
     * Holds the first companion's HTML resource, assigned inside the condition in preBuildEndCard.
     */
    private String webUrl;
    private ViewGroup containerViewGroup;
    private String responseId;
    private double biddingSucceedPrice;
    private MediaEvents mediaEvents;
    private int bannerType = 0;
    /**
     * Landing URL the banner click handler falls back to when the companion has no click-through
     * of its own.
     */
    private String bannerClickEventUrl;
    /**
     * Keyed by responseId, where false means the click is not yet counted; never null after
     * setAdData, which substitutes an empty ConcurrentHashMap.
     */
    private Map<String, Boolean> clickMap;
    private Map<String, Boolean> showMap;
    private AdChainMetrics adChainMetrics;
    private OnEndCardClickCallback clickCallback;
    private MultiCreativeMaterial multiCreativeMaterial;

    /**
     * Takes effect on a card only if called before preBuildEndCard, since the card receives the
     * value held at build time.
     */
    public void setMetricsAdChain(AdChainMetrics adChainMetrics) {
        this.adChainMetrics = adChainMetrics;
    }

    /**
     * Returns early when the container is null, which is also the state after release; exceptions
     * from the card are reported, not thrown.
     */
    public void show() {
        try {
            if (containerViewGroup == null) {
                SdkLogger.info(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }
            if (singleH5EndCard != null) {
                singleH5EndCard.show();
            } else {
                if (singleNativeEndCard != null) {
                    singleNativeEndCard.show();
                } else {
                    if (multiEndCard != null) {
                        multiEndCard.show();
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "显示 EndCard 异常: ", e);
        }
    }

    /**
     * Reports only the first creativeView tracking entry, with the winning bid price attached.
     */
    private void reportEndCardShow(VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion companion) {
        if (companion == null) {
            return;
        }
        try {
            VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents trackingEvents = companion.getTrackingEvents();
            if (trackingEvents != null && trackingEvents.getTrackingList() != null) {
                for (VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking track : trackingEvents.getTrackingList()) {
                    if (track != null && "creativeView".equals(track.getEvent())) {
                        String url = track.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            TrackingReporter.report(url, biddingSucceedPrice, TAG);
                        }
                        // The loop stops at the first creativeView entry even when its URL is
                        // empty, so later creativeView entries are never reported.
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "上报 EndCard 曝光事件异常: ", e);
        }
    }

    /**
     * The context is tested for Activity when a click URL must be opened; with any other context
     * clicks are counted but open nothing.
     */
    public EndCardHandler(Context context, ViewGroup containerViewGroup) {
        this.mContext = context;
        this.containerViewGroup = containerViewGroup;
    }

    public int getBannerType() {
        return bannerType;
    }

    /**
     * Same precedence as show, but with no container check.
     */
    public void hide() {
        if (singleH5EndCard != null) {
            singleH5EndCard.hide();
        } else {
            if (singleNativeEndCard != null) {
                singleNativeEndCard.hide();
            } else {
                if (multiEndCard != null) {
                    multiEndCard.hide();
                }
            }
        }
    }

    /**
     * Builds nothing until setAdData has supplied material.
     */
    public void preBuildEndCard() {
        if (multiCreativeMaterial != null) {
            // Multi material gets a MultiEndCard; otherwise the first companion decides: a
            // non-empty HTML resource gives an H5 card, anything else a native card.
            if (multiCreativeMaterial.isMulti()) {
                this.multiEndCard = new MultiEndCard(multiCreativeMaterial);
                multiEndCard.setContextAndContainer(mContext, containerViewGroup);
                multiEndCard.setMetricsAdChain(adChainMetrics);
                multiEndCard.setOmSdk(mediaEvents);
                // The multi card receives no bidding price, unlike both single cards.
                multiEndCard.setAdData(responseId, clickMap, showMap);
                multiEndCard.setOnEndCardClickCallback(clickCallback);
            } else {
                Companion firstEndCard = multiCreativeMaterial.getFirstEndCard();
                // When a first companion exists, webUrl is overwritten here even if the native
                // branch is then taken; a null companion short-circuits and leaves webUrl
                // unchanged.
                if (firstEndCard != null && !TextUtils.isEmpty(webUrl = firstEndCard.getHtmlResource())) {
                    singleH5EndCard = new SingleH5EndCard(multiCreativeMaterial);
                    singleH5EndCard.setContextAndContainer(mContext, containerViewGroup);
                    singleH5EndCard.setMetricsAdChain(adChainMetrics);
                    singleH5EndCard.setOmSdk(mediaEvents);
                    singleH5EndCard.setAdData(webUrl, responseId, biddingSucceedPrice, clickMap, showMap);
                    singleH5EndCard.setOnEndCardClickCallback(clickCallback);
                } else {
                    singleNativeEndCard = new SingleNativeEndCard(multiCreativeMaterial);
                    singleNativeEndCard.setContextAndContainer(mContext, containerViewGroup);
                    singleNativeEndCard.setMetricsAdChain(adChainMetrics);
                    singleNativeEndCard.setOmSdk(mediaEvents);
                    singleNativeEndCard.setAdData(responseId, biddingSucceedPrice, clickMap, showMap);
                    singleNativeEndCard.setOnEndCardClickCallback(clickCallback);
                }
            }
        }
    }

    /**
     * Releases every built card, not just the one in use, and drops the container so a later show
     * returns early.
     */
    public void release() {
        if (singleH5EndCard != null) {
            singleH5EndCard.release();
            singleH5EndCard = null;
        }
        if (singleNativeEndCard != null) {
            singleNativeEndCard.release();
            singleNativeEndCard = null;
        }
        if (multiEndCard != null) {
            multiEndCard.release();
            multiEndCard = null;
        }
        if (containerViewGroup != null) {
            containerViewGroup = null;
        }
    }

    /**
     * With no companion, the click always lands on bannerClickEventUrl.
     */
    private void bannerClickEvent(View view) {
        bannerClickEvent(view, null);
    }

    /**
     * A null view gets no listener.
     */
    private void bannerClickEvent(final View view, final Companion companion) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // The metrics click is reported on every tap, before the duplicate check
                    // below.
                    if (adChainMetrics != null) {
                        adChainMetrics.reportClick(true);
                    }

                    // Counts only the first click per responseId, and the key must already exist
                    // with false. Example: {r1=false} means the first tap sets true and fires the
                    // callback and the OM event, while the second tap goes straight to the URL
                    // step. An absent key skips both but still opens the URL.
                    if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                        clickMap.put(responseId, true);
                        if (clickCallback != null) {
                            clickCallback.onEndCardClick();
                        }
                        // An OM failure is only logged, so the landing URL below still opens.
                        try {
                            if (mediaEvents != null) {
                                mediaEvents.adUserInteraction(InteractionType.CLICK);
                                SdkLogger.info(TAG + "OM-SDK上传广告播放完Banner的点击事件完成");
                            }
                        } catch (Throwable e) {
                            SdkLogger.info(TAG + "OM-SDK上传广告播放完Banner的点击事件异常 : " + e);
                        }
                    }
                    // The companion's own click-through page wins, and bannerClickEventUrl is only
                    // the fallback. Unlike the callback, this landing step runs on every click.
                    String clickThroughUrl = (companion != null) ? companion.getCompanionClickThrough() : null;
                    String finalClickUrl = TextUtils.isEmpty(clickThroughUrl) ? bannerClickEventUrl : clickThroughUrl;
                    if (!TextUtils.isEmpty(finalClickUrl)) {
                        Activity activity = null;
                        // A URL is opened only when the stored context is an Activity; otherwise
                        // the click ends here without a log.
                        if (mContext instanceof Activity) {
                            activity = (Activity) mContext;
                        }
                        if (activity != null) {
                            AdViewHelper.openUrl(activity, finalClickUrl, null, adChainMetrics, 1, "");
                        }
                    } else {
                        SdkLogger.info(TAG + "Banner点击事件处理url为空");
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + "播放完的Banner点击异常 : ", e);
                }
            }
        });
    }

    /**
     * Must precede preBuildEndCard, which reads the material stored here.
     */
    public void setAdData(MultiCreativeMaterial multiCreativeData, String responseId, 
                          Map<String, Boolean> clickMap, Map<String, Boolean> showMap) {
        this.responseId = responseId;
        // A fresh map holds no key for responseId, so with it the click handler never fires the
        // callback or the OM click.
        this.clickMap = clickMap != null ? clickMap : new ConcurrentHashMap<>();
        this.showMap = showMap != null ? showMap : new ConcurrentHashMap<>();
        this.multiCreativeMaterial = multiCreativeData;
    }

    public void setOmSdk(MediaEvents omSdk) {
        this.mediaEvents = omSdk;
    }

    /**
     * Like the other setters, this only reaches a card built by a later preBuildEndCard.
     */
    public void setOnEndCardClickCallback(OnEndCardClickCallback onEndCardClickCallback) {
        this.clickCallback = onEndCardClickCallback;
    }
}
