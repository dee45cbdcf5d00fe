/*
 * Builds an HTML end card for an ad from a WebView and places it in a host container. The caller
 * supplies data through setAdData, setContextAndContainer and the optional setters, then calls
 * show, which inflates the layout, configures and loads the WebView, hides any registered video
 * views and adds the card to the container. When a page finishes loading, the inner WebViewClient
 * fires the impression tracking URLs and attaches the click handler. Link navigations and card
 * clicks open the landing URLs through AdViewHelper, and hide and release recycle the WebView and
 * empty the container.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ScreenSizeUtils;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.WebViewHelper;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单个 H5 EndCard 控制器
 * 负责加载、显示、隐藏和释放 EndCard
 */
public class SingleH5EndCard {

    private static final String TAG = "SingleH5EndCard->";

    /**
     * WebView of the card currently shown; it is set in createEndCardView, hidden on load errors,
     * and passed to WebViewHelper.destroy on removal.
     */
    private WebView webBanner;
    private String webUrl;
    private ViewGroup containerViewGroup;
    private Context mContext;
    private String responseId;
    private double biddingSucceedPrice;
    /**
     * Click state per response id, which may be shared with the caller; a click counts as the
     * first one only when the responseId key exists with the value false.
     */
    private Map<String, Boolean> clickMap;
    private Map<String, Boolean> showMap;
    private OnEndCardClickCallback clickCallback;
    private MediaEvents mediaEvents;
    private AdChainMetrics adChainMetrics;
    /**
     * creativeView tracking URLs taken from the first companion; they are fired on every
     * onPageFinished.
     */
    private List<String> ecTrackingUrls = new ArrayList<>();
    public String ecClickUrl;
    private String ecClickTrackingUrl;
    private MultiCreativeMaterial multiCreativeMaterial;
    /**
     * Starts empty; show hides every non-null entry once the card view has been built.
     */
    private List<View> videoRelatedViews;

    public SingleH5EndCard(MultiCreativeMaterial offerMaterial) {
        this.multiCreativeMaterial = offerMaterial;
        this.videoRelatedViews = new ArrayList<>();
    }

    /**
     * 显示 EndCard
     */
    public void show() {
        // setContextAndContainer must run first; without a container, or with no material, nothing
        // is inflated.
        try {
            if (containerViewGroup == null) {
                SdkLogger.warn(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }
            if (multiCreativeMaterial == null) {
                SdkLogger.warn(TAG + "MultiOfferMaterial 为空");
                return;
            }
            View endcardView = createEndCardView();
            if (endcardView == null) {
                SdkLogger.warn(TAG + "创建 EndCard View 失败");
                return;
            }
            // Video views are hidden only after view creation succeeds, so a failed build leaves
            // the video visible.
            hideVideoRelatedViews();
            containerViewGroup.addView(endcardView);
            SdkLogger.info(TAG + "EndCard View 已添加到容器");
        } catch (Throwable error) {
            ErrorReporter.report(TAG + "显示 EndCard 异常: ", error);
        }
    }

    /**
     * 隐藏 EndCard
     */
    public void hide() {
        remove();
    }

    /**
     * 释放 EndCard 资源
     */
    public void release() {
        // Dropping the container means a later show returns early until setContextAndContainer
        // supplies a new one.
        remove();
        containerViewGroup = null;
    }

    /**
     * 设置广告数据（WebView 版本）
     */
    public void setAdData(String endCardWebHtmlStr, String responseId, double winPrice, Map<String, Boolean> clickMap, Map<String, Boolean> showMap) {
        // Either a remote URL or raw HTML markup; setupWebViewEndCard tells the two apart by an
        // "http" prefix.
        this.webUrl = endCardWebHtmlStr;
        this.responseId = responseId;
        this.biddingSucceedPrice = winPrice;
        // Null maps are replaced with empty ones, so the click handler never finds a responseId
        // key and skips the first-click callback and the OM interaction.
        this.clickMap = clickMap != null ? clickMap : new ConcurrentHashMap<>();
        this.showMap = showMap != null ? showMap : new ConcurrentHashMap<>();
    }

    /**
     * 设置上下文和容器
     */
    public void setContextAndContainer(Context context, ViewGroup bannerViewGroup) {
        this.mContext = context;
        this.containerViewGroup = bannerViewGroup;
    }

    /**
     * 设置 Open Measurement SDK
     */
    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    /**
     * 设置添加指标广告链
     */
    public void setMetricsAdChain(AdChainMetrics chain) {
        this.adChainMetrics = chain;
    }

    /**
     * 设置端卡点击回调
     */
    public void setOnEndCardClickCallback(OnEndCardClickCallback callback) {
        this.clickCallback = callback;
    }

    private View createEndCardView() {
        try {
            // attachToRoot is false, so the container's layout params apply but show adds the view
            // itself.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_endcard_single, containerViewGroup, false);
            if (rootView == null) {
                SdkLogger.warn(TAG + "加载 EndCard XML 布局失败");
                return null;
            }
            if (rootView.getLayoutParams() == null) {
                rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            rootView.setVisibility(View.VISIBLE);
            WebView bannerWebView = rootView.findViewById(R.id.bx_ads_endcard_webview);
            ImageView fallbackImageView = rootView.findViewById(R.id.bx_ads_endcard_image);
            // An empty webUrl aborts the whole card, because the image view is only ever hidden
            // here and never used as a fallback.
            if (!TextUtils.isEmpty(webUrl)) {
                if (bannerWebView != null) {
                    setupWebViewEndCard(bannerWebView);
                    ViewVisibility.show(bannerWebView);
                }
                if (fallbackImageView != null) {
                    ViewVisibility.hide(fallbackImageView);
                }
                // Stored even when the WebView is null, so remove and onReceivedError work on
                // whatever the layout produced.
                webBanner = bannerWebView;
            } else {
                SdkLogger.warn(TAG + "EndCard H5 资源为空");
                return null;
            }
            return rootView;
        } catch (Throwable error) {
            ErrorReporter.report(TAG + "创建 EndCard View 异常: ", error);
            return null;
        }
    }


    private void hideVideoRelatedViews() {
        try {
            if (videoRelatedViews == null || videoRelatedViews.isEmpty()) {
                return;
            }
            for (View view : videoRelatedViews) {
                if (view != null) {
                    ViewVisibility.hide(view);
                    SdkLogger.info(TAG + "隐藏视频相关 View: " + view.getClass().getSimpleName());
                }
            }

        } catch (Throwable error) {
            ErrorReporter.report(TAG + "隐藏视频相关 View 异常: ", error);
        }
    }

    private void setupWebViewEndCard(WebView webViewEndCard) {
        if (webViewEndCard == null) {
            return;
        }
        try {
            ViewGroup.LayoutParams layoutParams = webViewEndCard.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Landscape uses the screen width and portrait uses the screen height; for example, a
            // portrait screen 2000 px tall gives a WebView 800 px high (2000 × 0.4).
            int autoWidth = ViewVisibility.isLandscape(mContext) ? ScreenSizeUtils.getScreenWidth(mContext) : ScreenSizeUtils.getScreenHeight(mContext);
            layoutParams.height = (int) (autoWidth * 0.4f);
            webViewEndCard.setLayoutParams(layoutParams);
            // The client must be installed before loading so that redirects, errors and
            // onPageFinished reach this class.
            initWebView(webViewEndCard, new EndCardWebViewClient());

            // Only the first creativeView entry of the first companion is kept, and the companion
            // click-through page becomes the card's click target; its click-tracking URL is
            // reported on the first click.
            VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion companionAd = multiCreativeMaterial.getFirstEndCard();
            ecTrackingUrls.clear();
            if (companionAd != null) {
                this.ecClickUrl = companionAd.getCompanionClickThrough();
                this.ecClickTrackingUrl = companionAd.getCompanionClickTracking();
                VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents trackingEvents = companionAd.getTrackingEvents();
                if (trackingEvents != null && trackingEvents.getTrackingList() != null) {
                    for (VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking tracking : trackingEvents.getTrackingList()) {
                        if (tracking != null && "creativeView".equals(tracking.getEvent())) {
                            ecTrackingUrls.add(tracking.getUrl());
                            break;
                        }
                    }
                }
            }

            SdkLogger.info(TAG + "开始加载 EndCard Html: " + webUrl);
            // This also matches "https". Markup such as "<body>x</body>" is loaded as
            // "<html><body>x</body></html>".
            if (webUrl.startsWith("http")) {
                webViewEndCard.loadUrl(webUrl);
            } else {
                webViewEndCard.loadDataWithBaseURL(null, "<html>" + webUrl + "</html>", "text/html", "UTF-8", null);
            }
        } catch (Throwable error) {
            ErrorReporter.report(TAG + "设置 WebView EndCard 异常: ", error);
        }
    }

    private void initWebView(WebView webView, EndCardWebViewClient aWebViewClient) {
        if (webView == null) {
            return;
        }
        try {
            WebSettings settings = webView.getSettings();
            // JavaScript and DOM storage are enabled so the card's scripts can run; zoom is
            // disabled and text zoom is fixed at 100% so the card keeps its layout.
            settings.setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setTextZoom(100);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            if (aWebViewClient != null) {
                webView.setWebViewClient(aWebViewClient);
            } else {
                webView.setWebViewClient(new EndCardWebViewClient());
            }
        } catch (Throwable error) {
            ErrorReporter.report(TAG + "WebView初始化异常 : ", error);
        }
    }

    private void remove() {
        try {
            // The field takes whatever recycle returns, and removeAllViews clears every child of
            // the container, not only the card.
            webBanner = WebViewHelper.destroy(webBanner);
            if (containerViewGroup != null) {
                containerViewGroup.removeAllViews();
            }
        } catch (Throwable error) {
            ErrorReporter.report(TAG + "移除 EndCard View 异常: ", error);
        }
    }

    /**
     * 上报 EndCard 曝光事件
     */
    private void reportEndCardShow() {
        try {
            // Empty URLs are skipped; each report carries the winning bid price.
            for (String url : ecTrackingUrls) {
                if (!TextUtils.isEmpty(url)) {
                    TrackingReporter.report(url, this.biddingSucceedPrice, TAG);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(TAG + "上报 EndCard 曝光事件异常: ", error);
        }
    }

    /**
     * The constructor is private, so only this class can create the client.
     */
    public class EndCardWebViewClient extends WebViewClient {
        private EndCardWebViewClient() {
        }

        /**
         * 拦截页面跳转，交由广告落地页处理
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            RedirectLogger.log(TAG + "视频结尾Banner页面重定向 : ", url);
            // Every navigation inside the page is cancelled by returning true, and the URL is
            // opened externally with the open type resolved from the first ad; when the context is
            // not an Activity, the navigation is silently dropped.
            final AdData.BidResponse.SeatBid.Bid offerAd = multiCreativeMaterial.getFirstAd();
            int openTye = AdViewHelper.getInteractionType(offerAd);
            final Activity activity = (mContext instanceof Activity) ? (Activity) mContext : null;
            if (activity != null) {
                AdViewHelper.openUrl(
                        activity,
                        url,
                        null,
                        adChainMetrics,
                        openTye,
                        responseId);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String errorDescription = "";
            try {
                // 子资源（图片、脚本等）加载失败不影响已加载的页面
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                if (error != null) {
                    int errorCode = error.getErrorCode();
                    errorDescription = errorDescription + error.getDescription();

                    // 忽略已知的可接受错误
                    if (errorCode == -1 && !TextUtils.isEmpty(errorDescription) && errorDescription.contains("ERR_BLOCKED_BY_ORB")) {
                        return;
                    }
                    SdkLogger.warn(TAG + "加载页面出现错误: " + errorCode + " ,msg: " + (!TextUtils.isEmpty(errorDescription) ? errorDescription : ""));
                }
                // This runs even when error is null, so any other main-frame failure hides the
                // card.
                ViewVisibility.hide(webBanner);
            } catch (Throwable error2) {
                ErrorReporter.report(TAG + "onReceivedError()异常: ", error2);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The card is shown and becomes clickable only after a load completes, and the
            // impression is reported on the same callback.
            super.onPageFinished(view, url);
            try {
                if (view != null) {
                    ViewVisibility.show(view);
                    bannerClickEvent(view);
                }
                reportEndCardShow();
            } catch (Throwable error) {
                ErrorReporter.report(TAG + "onPageFinished()异常: ", error);
            }
        }
    }

    private void bannerClickEvent(View webBanner) {
        if (webBanner == null) return;
        // A click on the WebView marks the metrics chain as clicked, then opens the click URL.
        webBanner.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    if (adChainMetrics != null) {
                        adChainMetrics.reportClick(true);
                    }
                    // clickMap is flipped to true before the callback runs, so a repeat click
                    // skips the callback, the click tracking and the OM CLICK event but still
                    // opens the click URL.
                    if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                        clickMap.put(responseId, true);
                        if (clickCallback != null) {
                            clickCallback.onEndCardClick();
                        }
                        TrackingReporter.report(ecClickTrackingUrl, biddingSucceedPrice, TAG);
                        if (mediaEvents != null) {
                            mediaEvents.adUserInteraction(InteractionType.CLICK);
                        }
                    }
                    if (!TextUtils.isEmpty(ecClickUrl)) {
                        Activity activity = (mContext instanceof Activity) ? (Activity) mContext : null;
                        if (activity != null) {
                            // The click URL always uses open type 1 and an empty response id,
                            // unlike redirects, which use the resolved type and the real
                            // responseId.
                            AdViewHelper.openUrl(activity, ecClickUrl, null, adChainMetrics, 1, "");
                        }
                    } else {
                        SdkLogger.warn(TAG + "Banner点击事件处理url为空");
                    }
                } catch (Throwable error) {
                    ErrorReporter.report(TAG + "播放完的Banner点击异常 : ", error);
                }
            }
        });
    }
}
