/*
 * Shows a reward ad made of image creatives in a WebView, taking its bids, page texts, price,
 * extra info and listener from static fields that setAdData must fill before the activity starts.
 * onCreate looks up metrics objects by the request id in the intent, then runs initView, initData
 * and initEvent in that order. initData picks multi mode for two or more bids, otherwise single
 * mode, and initHandler builds the matching handler and starts it. Lifecycle, close and WebView
 * touch events are forwarded to that handler. playError ends the page only once, and onDestroy
 * tears down the handler, OM session, tracker and WebView.
 */
package com.alsatro.sdk.ads.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.image.ImgCreativeCallbacks;
import com.alsatro.sdk.ads.ui.creative.image.ImgCreativeHandlerCallback;
import com.alsatro.sdk.ads.ui.creative.image.MultiImgCreativeHandler;
import com.alsatro.sdk.ads.ui.creative.image.SingleImgCreativeHandler;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.common.base.BaseActivity;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.request.AdRequestEntry;
import com.alsatro.sdk.request.AdRequestRegistry;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ViewabilityTracker;
import com.alsatro.sdk.helper.WebViewHelper;

import java.util.List;

/**
 * 激励视频图片播放页
 *
 * 单 Offer 交给 SingleImgCreativeHandler，多 Offer 交给 MultiImgCreativeHandler，
 * Activity 只负责转发生命周期和触屏事件
 */
public class RewardImgPlayActivity extends BaseActivity{
    /**
     * Prepended to every log and error message from this page, including the AdError message built
     * in playError.
     */
    public final String logPrefix = "激励视频->图片播放器->";
    public View rootView;

    // ========== 静态数据传递 ==========
    // WebView 内容列表
    public static List<String> webViewTexts;
    // RTB BidResponse 中的 Bid 列表
    public static List<AdData.BidResponse.SeatBid.Bid> adList;
    // 价格
    public static double price;
    // 激励回调
    public static BXTemplateAd.RewardAdListener rewardListener;
    // 额外信息
    public static String extraInfo = "";
    // 埋点
    public AdChainMetrics adChain;
    /**
     * Filled from the registry entry in onCreate and handed to the handler with adChain. It stays
     * null when the lookup fails.
     */
    public AdTracker adTracker;
    /**
     * Lets reportAdViewAppear report at most one view-appear event. onDestroy sets it back to
     * false.
     */
    public boolean appearReported;
    // 可见性追踪器
    public ViewabilityTracker viewabilityTracker;
    /**
     * Intent extra key for the request id that onCreate uses to find the AdRequestEntry in
     * AdRequestRegistry.
     */
    public static final String REQUEST_ID_EXTRA = "extra_reward_img_request_id";

    /**
     * Writes static fields shared by every instance, so it must run before the activity is
     * launched. onCreate ends through playError when bids or texts are still null. Nothing here
     * copies the lists; the caller's references are kept.
     */
    public static void setAdData(List<String> texts, List<AdData.BidResponse.SeatBid.Bid> bids,
                                 double rewardPrice, String dtCt, BXTemplateAd.RewardAdListener listener) {
        webViewTexts = texts;
        adList = bids;
        price = rewardPrice;
        extraInfo = dtCt;
        rewardListener = listener;
    }

    // ========== 核心句柄（二选一） ==========
    // 多Offer轮播句柄（adLists.size() >= 2 时使用）
    public MultiImgCreativeHandler multiHandler;
    // 单Offer句柄（adLists.size() == 1 时使用）
    public SingleImgCreativeHandler singleHandler;
    // 是否为多Offer模式
    public boolean isMultiMode = false;

    // ========== UI控件 ==========
    public WebView webView;
    public TextView logoText;
    public LinearLayout loadingLayout;
    public TextView timeText;
    // 关闭按钮
    public ImageView closeButton;

    // 错误标志位（避免多次触发 playError）
    public volatile boolean errorHandled = false;


    // ========== 生命周期方法 ==========

    /**
     * 入口方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When there is no intent or no matching entry, adChain and adTracker stay null. Any
        // throwable from the lookup is swallowed, so every metrics call later is skipped by its
        // null check.
        super.onCreate(savedInstanceState);
        try {
            String rid = (getIntent() != null) ? getIntent().getStringExtra(REQUEST_ID_EXTRA) : null;
            AdRequestEntry entry = (AdRequestEntry) AdRequestRegistry.get(rid);
            if (entry != null) {
                adChain = entry.adChain;
                adTracker = entry.adTracker;
            }
        } catch (Throwable ignore) {}
        // Returns before any layout is set, so playError here only reports the error, calls back
        // and finishes.
        if (adList == null || webViewTexts == null) {
            playError("视频播放失败,资源为空 ");
            return;
        }
        // Order matters: initView finds the views that initData passes to the handler, and
        // initEvent binds listeners on closeButton and webView. A failure in an earlier step has
        // already called playError, so later playError calls return at once.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        try {
            // Inflated with no parent view and then set as the content view, so rootView is the
            // top of the page that the layout listener and the viewability tracker watch.
            rootView = LayoutInflater.from(this).inflate(R.layout.bx_ads_reward_img, null);
            setContentView(rootView);

            final View finalRootView = rootView;
            // The listener runs after the first layout pass and removes itself whether or not the
            // appear event was reported. If rootView is not yet visible at that moment, this
            // listener does not report it later.
            finalRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (rootView != null) {
                            reportAdViewAppear(rootView);
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } catch (Throwable t) {
                        ErrorReporter.report(logPrefix+"全局布局监听异常: ", t);
                        if (rootView != null) rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            timeText = (TextView) findViewById(R.id.bx_ads_reward_img_time);
            closeButton = (ImageView) findViewById(R.id.bx_ads_reward_img_close);
            webView = (WebView) findViewById(R.id.bx_ads_reward_img_web);
            logoText = (TextView) findViewById(R.id.bx_ads_reward_img_logo);
            // The progress container and the two bars go only to the multi handler. The single
            // handler gets just the time text and loading views.
            progressContainer = (LinearLayout) findViewById(R.id.bx_ads_offer_progress_container);
            // 进度条
            offer1Progress = (ProgressBar) findViewById(R.id.bx_ads_offer1_progress);
            offer2Progress = (ProgressBar) findViewById(R.id.bx_ads_offer2_progress);
            loadingLayout = (LinearLayout) findViewById(R.id.bx_ads_reward_img_loading_parent);
            // Shown at start; the handlers receive loadingLayout through setViews.
            ViewVisibility.show(loadingLayout);
            ImageView loadingImage = (ImageView) findViewById(R.id.bx_ads_reward_img_loading);
            ImageLoader.loadLoadingAnimation(this, loadingImage);
        } catch (Throwable e) {
            playError("initView()方法初始化异常 : "+e);
        }
    }
    // 多Offer进度控件
    public LinearLayout progressContainer;
    public ProgressBar offer1Progress;
    public ProgressBar offer2Progress;
    /**
     * 初始化数据
     */
    public final void initData() {
        try {
            // Example: one bid gives single mode; two or three bids give multi mode. A null list
            // also gives single mode, and initHandler then ends the page through playError.
            isMultiMode = (adList != null && adList.size() >= 2);
            AdData.BidResponse.SeatBid.Bid firstBid = (adList != null && !adList.isEmpty()) ? adList.get(0) : null;
            // Built with the first bid, or null when the list is empty, and with the root view
            // inflated in initView.
            viewabilityTracker = new ViewabilityTracker(this, rootView, firstBid, logPrefix, null);
            initHandler();
        } catch (Throwable e) {
            playError("initData()方法初始化异常 : "+e);
        }
    }

    /**
     * 点击事件
     */
    public final void initEvent() {
        try {
            // The active handler decides first; a true return means it handled the close.
            // Otherwise the page reports a close with 0, grants the reward, then calls onAdClose
            // and finishes. Each callback has its own try, so one failing does not stop the other.
            closeButton.setOnClickListener(new ClickListener() {
                @Override
                // 叉号点击事件
                public void onViewClick(View v) {
                    try {
                        boolean consumed = false;
                        // 判断委托给 handler 的 onCloseClick
                        if (isMultiMode && multiHandler != null) {
                            consumed = multiHandler.onCloseClick();
                        } else if (singleHandler != null) {
                            consumed = singleHandler.onCloseClick();
                        }
                        if (consumed) return;

                        // Activity级兜底处理
                        if (adChain != null) adChain.reportClose(0L);
                        if (rewardListener != null) {
                            try { rewardListener.onRewardArrived(true, new Bundle()); } catch (Throwable t1) { SdkLogger.error(logPrefix+"onRewardArrived 回调异常: "+t1); }
                            try { rewardListener.onAdClose(); } catch (Throwable t2) { SdkLogger.error(logPrefix+"onAdClose 回调异常: "+t2); }
                        }
                        finishIfNeeded();
                    } catch (Throwable e) {
                        ErrorReporter.report(logPrefix+"关闭按钮点击异常: ", e);
                    }
                }
            });

            // WebView 触摸监听
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        // Only ACTION_UP is forwarded, as a click. Returning false in every branch
                        // leaves the touch to the WebView's own handling.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (isMultiMode && multiHandler != null) {
                                multiHandler.onWebViewClick();  // 转发给 MultiHandler
                                return false;
                            }
                            if (singleHandler != null){
                                singleHandler.onWebViewClick();
                            }
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(logPrefix+"WebView 触摸事件异常: ", e);
                    }
                    return false;
                }
            });
            // Binds the logo text's click through AdViewHelper with this page's log prefix.
            AdViewHelper.bindLogoClick(mContext, logoText, logPrefix, null);
        } catch (Throwable e) {
            playError("initEvent()异常 : "+e);
        }
    }

    /**
     * 按模式创建对应的 OfferHandler
     */
    public final void initHandler() {
        try {
            // Skips a second build when the handler for the current mode already exists, so a
            // repeated call does not restart playback.
            if (isMultiMode && multiHandler != null || !isMultiMode && singleHandler != null) {
                SdkLogger.info(logPrefix+"OfferHandler 已初始化，跳过重复初始化");
                return;
            }
            if (adList == null || adList.isEmpty()) {
                playError("adLists 为空，无法初始化 Handler");
                return;
            }
            if (webViewTexts == null || webViewTexts.isEmpty()) {
                playError("webViewTextLists 为空，无法初始化 Handler");
                return;
            }
            // onTimeOver reveals the close button. finishActivity closes the page unless it is
            // already finishing.
            ImgCreativeHandlerCallback handlerCallback = new ImgCreativeHandlerCallback() {
                @Override
                public void onTimeOver() {
                    if(closeButton != null){
                        ViewVisibility.show(closeButton);
                    }
                }
                @Override
                    public void pausePlay() {
                    ImgCreativeCallbacks.registerCallback(this);
                }
                @Override
                    public void resumePlay() {
                    ImgCreativeCallbacks.unregisterCallback(this);
                }
                @Override
                public void finishActivity() {
                    if (!RewardImgPlayActivity.this.isFinishing()) RewardImgPlayActivity.this.finish();
                }
            };
            // Exactly one of the two handlers is created, which is why the lifecycle and event
            // methods check isMultiMode before choosing a handler.
            if (isMultiMode) {
                initMultiHandler(handlerCallback);
            } else {
                initSingleHandler(handlerCallback);
            }
        } catch (Throwable e) {
            playError("初始化 OfferHandler 异常: "+e);
        }
    }
    public final void initMultiHandler(ImgCreativeHandlerCallback listener) {
        try {
            if (webViewTexts == null || webViewTexts.isEmpty()) {
                playError("webViewTextLists 为空，无法创建 MultiImgOfferHandler");
                return;
            }
            if (adList == null || adList.isEmpty()) {
                playError("adLists 为空，无法创建 MultiImgOfferHandler");
                return;
            }
            // Any earlier multi handler is destroyed before it is replaced, so two handlers never
            // drive the same WebView.
            if (multiHandler != null) { multiHandler.onActivityDestroy(); multiHandler = null; }
            // Views, data, listener and metrics are all set before onWebViewReady, which starts
            // playback. Calling it earlier would start without them.
            multiHandler = new MultiImgCreativeHandler(mContext, this, listener);
            multiHandler.setWebView(webView);
            multiHandler.setViews(timeText, loadingLayout, progressContainer, offer1Progress, offer2Progress);
            multiHandler.setAdData(webViewTexts, adList, extraInfo);
            multiHandler.setListener(rewardListener);
            multiHandler.setMetricsAdChain(adChain, adTracker);
            SdkLogger.debug(logPrefix+"创建 MultiImgOfferHandler");
            multiHandler.onWebViewReady(); // 正式开始
        } catch (Throwable e) {
            SdkLogger.error(logPrefix+"创建 MultiImgOfferHandler 异常: "+e);
            playError("创建 MultiImgOfferHandler 异常: "+e);
        }
    }
    public final void initSingleHandler(ImgCreativeHandlerCallback listener) {
        try {
            // Only the first text and the first bid are used. An empty text or a missing bid ends
            // the page through playError.
            String webViewText = (webViewTexts != null && !webViewTexts.isEmpty()) ? webViewTexts.get(0) : "";
            AdData.BidResponse.SeatBid.Bid singleBid = (adList != null && !adList.isEmpty()) ? adList.get(0) : null;
            if (TextUtils.isEmpty(webViewText) || singleBid == null) {
                playError("单 Offer 数据为空");
                return;
            }
            // The single handler, unlike the multi one, also receives the price through setAdData.
            singleHandler = new SingleImgCreativeHandler(mContext, this, listener);
            singleHandler.setWebView(webView);
            singleHandler.setViews(timeText, loadingLayout);
            singleHandler.setAdData(webViewText, singleBid, extraInfo, price);
            singleHandler.setListener(rewardListener);
            singleHandler.setMetricsAdChain(adChain, adTracker);
            SdkLogger.debug(logPrefix+"创建 SingleImgOfferHandler");
            singleHandler.onWebViewReady(); // 正式开始
        } catch (Throwable e) {
            SdkLogger.error(logPrefix+"创建 SingleImgOfferHandler 异常: "+e);
            playError("创建 SingleImgOfferHandler 异常: "+e);
        }
    }


    // ========== 生命周期方法（转发给 Handler） ==========

    @Override
    public void onPause() {
        // Pauses the WebView first, then forwards the pause to one handler. In multi mode with no
        // multiHandler, control falls through to singleHandler, which is null in that case.
        super.onPause();
        WebViewHelper.pause(webView);
        if(isMultiMode){
            if(multiHandler != null){
                multiHandler.onActivityPause();
                return;
            }
        }
        if (singleHandler != null){
            singleHandler.onActivityPause();
        }
    }
    @Override
    public void onResume() {
        // Mirrors onPause: WebView first, then the handler of the current mode.
        super.onResume();
        // 恢复 WebView（与 onPause 对称）
        WebViewHelper.resume(webView);
        if(isMultiMode){
            if(multiHandler != null){
                multiHandler.onActivityResume();
                return;
            }
        }
        if (singleHandler != null){
            singleHandler.onActivityResume();
        }
    }

    /**
     * A back key-down is consumed and returns true, so the page cannot be left with the back key;
     * closing goes through the close button or a handler's finishActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_DOWN) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面关闭
     */
    @Override
    public void onDestroy() {
        // Teardown order: handler destroy, OM session finish, tracker release, listener cleared,
        // WebView release. Because rewardListener is static, clearing it also affects any later
        // page until setAdData runs again.
        super.onDestroy();
        try {
            // 通知Handler销毁
            if (isMultiMode && multiHandler != null) {
                multiHandler.onActivityDestroy();
            } else if (singleHandler != null) {
                singleHandler.onActivityDestroy();
            }

            // Reset so a fresh instance starts without a reported appearance.
            appearReported = false;
            // 结束 OM 会话
            if (isMultiMode && multiHandler != null) {
                OmSession se = multiHandler.getOmSession();
                if (se != null) OmSessionFactory.finishSession(se);
            } else if (singleHandler != null) {
                OmSession se = singleHandler.getOmSession();
                if (se != null) OmSessionFactory.finishSession(se);
            }
            // 清理可见性追踪器
            if (viewabilityTracker != null) {
                viewabilityTracker.release();
                viewabilityTracker = null;
            }

            // 释放回调
            rewardListener = null;
            // 销毁 WebView（带 OMID 时延迟 2000 毫秒）
            if (webView != null) {
                // The field is set to null before the release is scheduled, so the block does not
                // run again for the same WebView.
                WebView wv = webView;
                webView = null;  // 标记已释放，防止重复销毁
                AdData.BidResponse.SeatBid.Bid firstBid = (adList != null && !adList.isEmpty()) ? adList.get(0) : null;
                // When the first bid lists OMID_1 among its API frameworks, destruction is delayed
                // 2000 ms; otherwise it happens at once, on the SDK's main handler.
                boolean hasOmid = firstBid != null && firstBid.getApiValueList().contains(AdData.APIFramework.OMID_1.getNumber());
                WebViewHelper.releaseDelayed(wv, PlatformSdk.MainHandlerHolder.get(), hasOmid ? 2000 : 0, null);
            }
        } catch (Throwable t) {
            ErrorReporter.report(logPrefix+"页面关闭触发onDestroy()出现异常: ", t);
        }
    }


    // ========== 工具方法 ==========

    /**
     * 播放出错：上报、回调 onVideoError 并关闭页面，只处理一次
     * @param msg 报错信息
     */
    public final void playError(String msg) {
        try {
            // Only the first call reports; every later call returns here. This prevents duplicate
            // onVideoError callbacks and duplicate error reports when several init steps fail.
            if (errorHandled) return;
            errorHandled = true;
            SdkLogger.error(logPrefix+msg);
            // 埋点上报：SDK 内容展示失败
            if (adChain != null) {
                // Reported as AD_SHOW_FAILED with the prefixed message, so metrics can tell which
                // init step failed.
                AdError sceErr = AdError.create(BxErrorCode.AD_SHOW_FAILED,
                        logPrefix + msg);
                adChain.reportError(sceErr);
            }
            if (rewardListener != null) {
                try { rewardListener.onVideoError(); } catch (Throwable t) { SdkLogger.error(logPrefix+"onVideoError 回调异常: "+t); }
            }
            finishIfNeeded();
        } catch (Throwable e) {
            // Fallback when reporting itself throws: the listener is still notified and the page
            // still closes.
            SdkLogger.error(logPrefix+"playError()出现异常: "+e+" ,msg: "+ msg);
            if (rewardListener != null) {
                try { rewardListener.onVideoError(); } catch (Throwable t) { ErrorReporter.report(logPrefix+"异常情况下 onVideoError 回调异常: ", t); }
            }
            if (!isFinishing()) finish();
        }
    }

    /**
     * 通知页面关闭
     */
    public final void finishIfNeeded() {
        // isFinishing guards against calling finish twice, which can happen from playError, the
        // close button and the handler callback.
        if (!isFinishing()) finish();
    }

    /**
     * 埋点
     * @param childView 视图
     */
    public final void reportAdViewAppear(View childView) {
        try {
            // Returns when already reported or when no adChain was found. A report needs the view
            // to be shown and to have a visible area on screen, which getGlobalVisibleRect signals
            // by returning true.
            if (appearReported || adChain == null) return;
            if (childView != null && childView.isShown()) {
                Rect rect = new Rect();
                if (childView.getGlobalVisibleRect(rect)) {
                    appearReported = true;
                    adChain.reportViewAppear();
                }
            }
        } catch (Throwable t) { SdkLogger.error(logPrefix+"reportAdViewAppear 异常: "+t.getMessage()); }
    }

}
