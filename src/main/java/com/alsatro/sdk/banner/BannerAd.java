/*
 * Shows a banner ad by putting the bid's HTML markup into a WebView inside an inflated layout, and
 * reports the ad's lifecycle to several listeners. load() moves to the main thread, stores the
 * bid, size and listeners, builds the views and handlers, and reports success through the stub.
 * The markup is only loaded later, the first time the view becomes visible on screen; that same
 * step marks the ad as exposed in the static ExposureCache maps, keyed by responseId, and fires
 * the show callbacks. The WebViewClient sends taps on links to AdViewHelper, starts an OM session
 * once the page has finished, and reports main-frame load errors. destroy() undoes all of this and
 * must run last, because it clears the fields that every handler reads.
 */
package com.alsatro.sdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callback.AdDisplayCallbackRegistry;
import com.alsatro.sdk.webview.BridgeWebViewBinder;
import com.alsatro.sdk.callback.ExposureCallback;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.splash.ExposureCache;
import com.alsatro.sdk.stub.TemplateAdStub;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.PriceFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.WebViewHelper;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

/**
 * @Description 广告展示页:Banner图片的WebView页面
 */
public class BannerAd {

    private final String logPrefix = "Banner图片->";
    private String responseId = "";
    /**
     * Used together with exposureStart in ViewVisibility.isWithinValidTime to decide whether an
     * exposure still counts. Stays at the AdConfig default until load() sets it.
     */
    private long loadTime = AdConfig.defaultLoadTime;
    private long exposureStart = 0;
    /**
     * Set by renderAd. It fills the ${AUCTION_PRICE} macro and is sent with the third-party
     * impression report, so it stays 0.00 until the markup has been rendered.
     */
    private double price = 0.00d;

    private int width;
    private int height;

    private AdData.BidResponse.SeatBid.Bid bid;
    private TemplateAdStub adHandle;
    private BXBannerAdListener bannerListener;
    private BXTemplateAd.AdListener templateListener;
    private Context context;
    private View adView;
    private WebView webView;
    private ImageView closeButton;
    private TextView logoView;
    private AdChainMetrics chainMetrics;
    private AdTracker adTracker;
    /**
     * Makes reportAppear fire at most once for each instance. Only destroy() sets it back to
     * false.
     */
    private boolean exposed;
    /**
     * Created at most once, in onPageFinished. It is finished, and set to null, either by the
     * close button or by destroy().
     */
    private OmSession omSession;
    /** The first-exposure listener; destroy() removes it if the ad was never shown. */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Either listener may be null here, because every use of them is null-checked. setCallbacks
     * can replace them later without clearing them.
     */
    public BannerAd(AdChainMetrics chainMetrics, AdTracker adTracker) {
        this.chainMetrics = chainMetrics;
        this.adTracker = adTracker;
    }

    /**
     * Runs on the main thread from load(); initEvents depends on the views it finds. Any failure
     * is reported through failWith rather than thrown, so adView or webView may be left null.
     */
    private void initView() {
        try {
            // Inflated with no parent. The stub receives the view later, and whoever places it
            // decides where it goes.
            adView = LayoutInflater.from(context).inflate(R.layout.bx_ads_banner, null);
            FrameLayout adContainer = adView.findViewById(R.id.bx_ads_banner_parent);
            webView = adView.findViewById(R.id.bx_ads_banner_web);
            closeButton = adView.findViewById(R.id.bx_ads_banner_close);
            logoView = adView.findViewById(R.id.bx_ads_banner_logo);
            ViewVisibility.show(closeButton);
            if (adContainer != null) {
                // The container is sized only when both sizes are positive, for example 320 by 50
                // pixels. With a width of 0, the layout's own parameters are kept.
                if (width > 0 && height > 0) {
                    adContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                }
            }
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are turned on because the ad markup is run as a full web
            // page.
            webSettings.setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);

            webSettings.setTextZoom(100);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            // File URLs get no access to other files or origins, since the page is built from bid
            // data rather than local assets.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);

            // The webViewClient field is set when the object is constructed, so it already exists
            // at this point.
            webView.setWebViewClient(webViewClient);

        } catch (Throwable e) {
            failWith(AdError.create(BxErrorCode.AD_LOAD_FAILED, "initView()->异常 : " + e)
                    .withCause(e));
        }
    }

    /**
     * Adds three handlers: a layout listener that runs the first exposure, a close-button click,
     * and a WebView touch that reports clicks. They all read fields that destroy() clears, so each
     * one checks for null.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvents() {
        try {
            // 添加ViewTreeObserver来检测视图可见性变化
            adView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // This can fire on every layout pass until the listener removes itself, so
                        // the cache check below keeps the exposure work to a single run.
                        if (adView != null) {
                            // 检查视图是否可见
                            boolean isVisible = adView.getGlobalVisibleRect(new Rect());
                            if (isVisible) {
                                // Runs only when the cache already has an entry set to false for
                                // this responseId. If there is no entry, the markup is never
                                // rendered from here, so the entry has to be seeded elsewhere
                                // before the view is shown.
                                if (ExposureCache.responseStates != null
                                        && ExposureCache.responseStates.containsKey(responseId)
                                        && !ExposureCache.responseStates.get(responseId)) {  //该广告还没有曝光过
                                    // 触发曝光上报
                                    reportAppear(adView);
                                    //开始渲染视图
                                    if (bid != null) {
                                        // Rendering waits until the view is visible, so the page
                                        // loads at first exposure and not at load().
                                        renderAd(bid.getPrice());
                                    }
                                    //广告已曝光
                                    ExposureCache.responseStates.put(responseId, true);
                                    // Exposure is recorded whether or not the ad has expired. The
                                    // ready-and-not-expired check below controls only the show
                                    // callback and the show and impression reports.
                                    if (chainMetrics != null) {
                                        // 曝光行为上报
                                        chainMetrics.reportExposure();
                                    }
                                    // 移除监听器
                                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    //广告资源有效时才回调已展示
                                    if (adHandle != null && adHandle.isReady()
                                            && ViewVisibility.isWithinValidTime(exposureStart, loadTime, logPrefix)) {
                                        if (templateListener != null) {
                                            templateListener.onAdShow();
                                        }
                                        if (chainMetrics != null) {
                                            // 曝光上报
                                            chainMetrics.reportShow();
                                        }
                                        //三方曝光上报
                                        if (bid != null) {
                                            ImpressionReporter.report(price, bid.getBurl(), logPrefix + "三方");
                                        }
                                    } else {
                                        SdkLogger.info(logPrefix + "广告资源已过期,曝光无效,不上报也不回调");
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(logPrefix + "页面曝光出现异常 : ", e);
                        // After an error the listener is removed, so a failed exposure is never
                        // retried on later layouts.
                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // Closing reports to the metrics and ends OM tracking, but this class does not remove
            // the view. Removing it is left to the onAdClose handler.
            closeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    //关闭上报
                    if (chainMetrics != null) {
                        // Calls reportClose with 0; this handler gives no other argument.
                        chainMetrics.reportClose(0);
                    }
                    // 关闭时结束 OMSDK 会话
                    if (omSession != null) {
                        OmSessionFactory.finishSession(omSession);
                        omSession = null;
                    }
                    //回调
                    if (templateListener != null) {
                        templateListener.onAdClose();
                    }
                }
            });

            //WebView触摸抬起时处理点击上报和回调
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Every touch-up counts toward the reportClick metric. onAdClick fires
                        // only the first time, and only while clickStates holds false for this
                        // responseId.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            SdkLogger.info(logPrefix + "触发点击事件,判断是否需要回调,responseId = " + responseId + " -> " + ((ExposureCache.responseStateRegistry != null) ? ExposureCache.responseStateRegistry.toString() : "集合为空"));
                            if (chainMetrics != null) {
                                chainMetrics.reportClick(true);
                            }
                            //点击回调
                            if (ExposureCache.responseStateRegistry != null
                                    && ExposureCache.responseStateRegistry.containsKey(responseId)
                                    && !ExposureCache.responseStateRegistry.get(responseId)) {
                                //该广告已点击
                                ExposureCache.responseStateRegistry.put(responseId, true);
                                //回调
                                if (templateListener != null) {
                                    templateListener.onAdClick();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(logPrefix + "WebView触摸异常: ", e);
                    }
                    // Returning false lets the WebView handle the touch as usual, so links in the
                    // markup still reach shouldOverrideUrlLoading.
                    return false;
                }
            });

            //================================[Logo视图]========================================================
            AdViewHelper.bindLogoClick(context, logoView, logPrefix, null);
        } catch (Throwable e) {
            ErrorReporter.report(logPrefix + "initEvent()->异常 : ", e);
        }
    }

    /**
     * 页面重定向处理
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重定向跳转界面
            RedirectLogger.log(logPrefix + "页面重定向 : ", url);
            int bidType = AdViewHelper.getInteractionType(bid);
            AdViewHelper.openUrl(context, url, null, chainMetrics, bidType, responseId);
            // Returning true stops the WebView from opening the URL itself.
            // AdViewHelper.openUrl decides how it is opened, using the bid's interaction
            // type.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载完成
            try {
                if (adTracker != null) {
                    // This also runs on later navigations, but the null check below keeps the OM
                    // session to one per page lifetime.
                    adTracker.onLoadSuccess();
                }

                if (omSession == null && webView != null) {
                    omSession = OmSessionFactory.createSession(context, webView, bid, logPrefix);
                    // 登记关闭按钮为友好遮挡物，再启动会话
                    if (omSession != null) {
                        if (closeButton != null) {
                            omSession.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "BannerImgCloseButton");
                        }
                        omSession.startSession();
                        // The session is started before it is marked loaded, and only after the
                        // close button has been registered.
                        omSession.markLoaded();
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(logPrefix + "OM-SDK事件上报异常 : ", e);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            try {
                // 页面加载错误处理
                if (error != null) {
                    int errorCode = error.getErrorCode();
                    String errorMsg = error.getDescription() + "";

                    // This blocked-resource error with code -1 is dropped before any logging or
                    // reporting.
                    if (errorCode == -1 && !TextUtils.isEmpty(errorMsg) && errorMsg.contains("ERR_BLOCKED_BY_ORB")) {
                        return; // 直接返回，不处理这个错误
                    }

                    //只处理主页面的错误，忽略子资源的错误
                    if (request != null && request.isForMainFrame()) {
                        SdkLogger.info(logPrefix + "主页面加载失败: " + errorCode + " ,msg: " + (!TextUtils.isEmpty(errorMsg) ? errorMsg : ""));
                        if (adTracker != null) {
                            AdError adError = AdError.create(errorCode, !TextUtils.isEmpty(errorMsg) ? errorMsg : "主页面加载失败");
                            adTracker.onRenderFail(adError);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(logPrefix + "onReceivedError()异常: ", e);
            }
        }
    };

    /**
     * Reports that the view appeared, but only while the view is shown and has a visible area on
     * screen. The exposed flag limits it to one report until destroy().
     */
    private void reportAppear(View v) {
        try {
            if (exposed) return;
            if (chainMetrics == null || v == null) return;
            if (!v.isShown()) return;
            if (!v.getGlobalVisibleRect(new Rect())) return;
            exposed = true;

            chainMetrics.reportViewAppear();
        } catch (Throwable e) {
            SdkLogger.info(logPrefix + "reportAdViewAppear 异常: " + e.getMessage());
        }
    }

    /**
     * 渲染页面
     */
    public void renderAd(double bidPriceFloor) {
        try {
            SdkLogger.debug(logPrefix + "开始渲染");
            if (adTracker != null) {
                adTracker.onRenderStart();
            }
            //记录价格，用于替换价格宏和三方曝光上报
            price = bidPriceFloor;
            // 获取广告物料
            String adm = bid.getAdm();
            // 处理物料数据
            if (webView == null || TextUtils.isEmpty(adm)) {
                if (adTracker != null) {
                    AdError adError = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, "广告adm数据为空");
                    adTracker.onRenderFail(adError);
                }
                failWith(AdError.create(BxErrorCode.AD_LOAD_FAILED, "广告adm数据为空"));
                return;
            }
            // 统一替换AUCTION_PRICE为实际出价
            String html = String.format("<html><head><style>body{margin:0;padding:0;background-color:transparent;}</style></head><body>%s</body></html>", adm.replace("${AUCTION_PRICE}", PriceFormatter.format(price + "")));

            // 添加OM支持：将HTML包裹在OM verification脚本中
            try {
                if (OmSessionFactory.isOmEnabled(bid)) {
                    html = OmSessionFactory.injectScript(context, html);
                }
            } catch (Throwable omError) {
                SdkLogger.info(logPrefix + "使用OM-SDK加载WebView异常: " + omError);
            } finally {
                // H5 曝光确认：素材经 BlueXSDK 桥按 responseId 确认曝光，超时未确认按失败处理
                webView.setTag(responseId);
                BridgeWebViewBinder.attach(webView);
                AdDisplayCallbackRegistry.getInstance().register(responseId, createExposureCallback(adView));
                //加载页面
                SdkLogger.debug(logPrefix + "开始加载WebView页面");
                // Because of the finally block, the page loads even when the OM script injection
                // throws. In that case the HTML without injection is loaded.
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }

        } catch (Throwable e) {
            if (adTracker != null) {
                AdError adError = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, "广告渲染异常: " + e.getMessage()).withCause(e);
                adTracker.onRenderFail(adError);
            }
            failWith(AdError.create(BxErrorCode.AD_LOAD_FAILED, "广告渲染异常: " + e).withCause(e));
        }
    }


    /**
     * 创建曝光回调，用于超时处理和重复曝光检测
     */
    private ExposureCallback createExposureCallback(View targetView) {
        // Takes a second route to exposure, used when a display callback arrives. It treats a
        // missing cache entry as not yet exposed. Unlike the layout listener, it also calls
        // adTracker.onLoadFinished and skips the expiry check.
        return new ExposureCallback() {

            @Override
            public void onExposed() {
                //视图可见才视为有效曝光
                Rect rect = new Rect();
                if (targetView != null && targetView.isShown() && targetView.getGlobalVisibleRect(rect)) {
                    // 已曝光过的广告不再重复处理
                    if (ExposureCache.responseStates != null
                            && ExposureCache.responseStates.containsKey(responseId)
                            && ExposureCache.responseStates.get(responseId)) {
                        SdkLogger.debug(logPrefix + "曝光回调重复触发，已忽略 [responseId: " + responseId + "]");
                        return;
                    }
                    // 标记已曝光，防止重复触发
                    if (ExposureCache.responseStates != null) {
                        ExposureCache.responseStates.put(responseId, true);
                    }

                    if (chainMetrics != null) {
                        // 曝光行为上报
                        chainMetrics.reportExposure();
                        // 曝光上报
                        chainMetrics.reportShow();
                    }
                    // 记录加载流程完成
                    if (adTracker != null) {
                        adTracker.onLoadSuccess();
                    }
                    if (templateListener != null) {
                        templateListener.onAdShow();
                    }
                    //三方曝光上报
                    if (bid != null) {
                        ImpressionReporter.report(price, bid.getBurl(), logPrefix + "三方");
                    }
                } else {
                    SdkLogger.debug(logPrefix + "曝光回调触发但视图不可见，忽略 [responseId: " + responseId + "]");
                }
            }

            @Override
            public void onTimeout() {
                SdkLogger.info(logPrefix + "曝光回调超时，触发失败处理 [responseId: " + responseId + "]");
                // 移除曝光缓存
                if (ExposureCache.responseStates != null) {
                    // The cache entry is removed so that the responseId is no longer tracked. The
                    // failure is then reported to all three listeners.
                    ExposureCache.responseStates.remove(responseId);
                }
                // 触发失败回调
                if (chainMetrics != null) {
                    AdError errorMsg = AdError.create(BxErrorCode.AD_SHOW_FAILED, "Banner图片->H5曝光超时");
                    chainMetrics.reportShowError(errorMsg);
                }

                if (adTracker != null) {
                    AdError errorMsg = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, "H5曝光超时");
                    adTracker.onRenderFail(errorMsg);
                }

                failWith(AdError.create(BxErrorCode.AD_LOAD_FAILED, "H5曝光超时"));
            }
        };
    }

    // ========== 公共接口方法 ==========

    /**
     * 销毁方法
     */
    public void destroy() {
        // The steps run in order. The display callback and the OM session are stopped before the
        // fields they use are cleared.
        try {
            SdkLogger.info(logPrefix + "开始执行页面销毁方法");
            exposed = false;

            // 取消曝光回调注册
            AdDisplayCallbackRegistry.getInstance().unregister(responseId);

            // 销毁 OMSDK 会话
            if (omSession != null) {
                OmSessionFactory.finishSession(omSession);
                omSession = null;
            }

            // 清理缓存
            if (!TextUtils.isEmpty(responseId)) {
                if (ExposureCache.responseStateRegistry != null) {
                    ExposureCache.responseStateRegistry.remove(responseId);
                }
                if (ExposureCache.responseStates != null) {
                    ExposureCache.responseStates.remove(responseId);
                }
                responseId = "";
            }

            bannerListener = null;
            templateListener = null;
            if (adView != null) {
                adView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            adView = null;
            // 先拿到本地引用再清空字段，供延迟解绑使用
            AdData.BidResponse.SeatBid.Bid localBid = bid;
            bid = null;
            adHandle = null;
            exposureStart = 0;

            // 统一延迟解绑 WebView
            if (webView != null) {
                WebView wv = webView;
                // The field is cleared before the delayed release, so any handler that runs in the
                // meantime sees no WebView.
                webView = null;
                // With OM enabled, the release waits 2000 ms so the OM session can finish its
                // reporting. Otherwise it runs with no delay.
                int delayMs = OmSessionFactory.isOmEnabled(localBid) ? 2000 : 0;
                WebViewHelper.releaseDelayed(wv, PlatformSdk.MainHandlerHolder.get(), delayMs, () -> omSession = null);
            }

        } catch (Throwable throwable) {
            ErrorReporter.report(logPrefix + "页面销毁异常: ", throwable);
        }
    }

    /**
     * Always logs the error. It reaches bannerListener only while that listener is set, so after
     * destroy() failures are only logged.
     */
    private void failWith(AdError err) {
        SdkLogger.info(logPrefix + err.getFullMessage());
        if (bannerListener != null) {
            bannerListener.onFailed(err.toBxError());
        }
    }

    /**
     * 设置回调，参数为空时保留原有回调
     */
    public void setCallbacks(AdChainMetrics chainMetrics, AdTracker adTracker) {
        // A null argument keeps the current listener, so this method cannot be used to detach one.
        if (chainMetrics != null) {
            this.chainMetrics = chainMetrics;
        }
        if (adTracker != null) {
            this.adTracker = adTracker;
        }
    }

    /**
     * 设置交互监听器
     *
     * @param listener 交互监听器
     */
    public void setInteractionListener(BXTemplateAd.AdListener listener) {
        SdkLogger.debug(logPrefix + "收到交互监听设置接口");
        // Unlike setCallbacks, this accepts null, which removes show, click and close callbacks.
        this.templateListener = listener;
    }

    // ========== 重载load方法 ==========

    public void load(
            Context context,
            String responseId, long loadTime, long exposureStart, int width, int height,
            AdData.BidResponse.SeatBid.Bid bid, TemplateAdStub adHandle, BXBannerAdListener bannerListener) {
        // 1. 确保在主线程执行
        PlatformSdk.MainHandlerHolder.get().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 2. 所有的 View 操作都在主线程
                    BannerAd.this.context = context;
                    BannerAd.this.responseId = responseId;
                    BannerAd.this.loadTime = loadTime;
                    BannerAd.this.exposureStart = exposureStart;
                    BannerAd.this.width = width;
                    BannerAd.this.height = height;
                    BannerAd.this.bid = bid;
                    BannerAd.this.adHandle = adHandle;
                    BannerAd.this.bannerListener = bannerListener;
                    // 3. 初始化和事件处理(必须在主线程)
                    initView();
                    // Must follow initView, because it adds listeners to the views found there. A
                    // null view leads to an exception that initEvents reports on its own.
                    initEvents();
                    // 4. 通知成功
                    if (BannerAd.this.adView != null && BannerAd.this.bannerListener != null && BannerAd.this.adHandle != null) {
                        // The stub gets the view before it is marked ready. The ready flag is then
                        // part of what the layout listener checks before it calls onAdShow.
                        BannerAd.this.adHandle.setTemplateView(BannerAd.this.adView);
                        BannerAd.this.adHandle.setReady(true);
                        BannerAd.this.bannerListener.onSuccess(BannerAd.this.adHandle);
                    }
                } catch (Throwable e) {
                    // 5. 异常捕获与错误回调
                    BannerAd.this.failWith(
                            AdError.create(
                                    BxErrorCode.AD_LOAD_FAILED,
                                    "广告页面实例化异常: " + e
                            ).withCause(e)
                    );
                }
            }
        });
    }
}
