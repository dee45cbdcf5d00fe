/*
 * Loads, renders and shows an HTML splash ad in a WebView, with a skip countdown, click and
 * exposure reporting, and an OM session. loadAd posts initView and initWebView to the view's
 * handler and requests a bid. On success it keeps the first bid, seeds the shared exposedMap and
 * clickedMap under a fresh responseId, wires events through initEvents and hands the caller a
 * BiddingCallback. A won bid posts render, which loads the markup into the WebView, and
 * showSplashAd adds adView to the caller's container, where the first visible layout starts the
 * countdown and reports exposure. A timer finish or a skip click closes the ad through the
 * listener, and destroyAd stops the timers, clears the map entries, ends the OM session and
 * releases the WebView.
 */
package com.alsatro.sdk.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.base.BaseSplashAd;
import com.alsatro.sdk.bidding.BiddingCallback;
import com.alsatro.sdk.callback.AdDisplayCallbackRegistry;
import com.alsatro.sdk.callback.ExposureCallback;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ViewabilityTracker;
import com.alsatro.sdk.helper.WebViewHelper;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.registry.ChainRegistry;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.request.BidRequestFactory;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.util.CountDownTimerBase;
import com.alsatro.sdk.support.ScreenSizeUtils;
import com.alsatro.sdk.support.PriceFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 开屏广告视图类 - OM-SDK集成版本
 * <p>
 * OM-SDK集成说明：
 * 1. 在WebView加载完成后创建OM会话
 * 2. 注册关闭按钮为原生覆盖对象
 * 3. 在onPageFinished()中启动会话
 * 4. 在destroyAd()中结束会话并释放资源
 * </p>
 */
public class SplashAdView extends BaseSplashAd {


    //可见性追踪
    public ViewabilityTracker viewabilityTracker;
    //OM-SDK: 追踪
    public OmSession omTracker;
    /**
     * Prefix for every log and error message from this view; getLogTag returns the same text.
     */
    public final String logTag = "\u5f00\u5c4f->";

    /** 跳过按钮文案 */
    public static String skipText = "Skip";
    /** 视图出现只上报一次 */
    public boolean viewAppearReported;
    /** 增加一个ResponseId，用来标识唯一性的广告返回*/
    public String responseId = "";
    /** 广告请求成功的时候的时间戳*/
    public long requestTime = 0;
    /** 管理生命周期 回调接口*/
    public AdClickCallback lifecycleListener = new WebLifecycleListener(this);
    /**
     * Set by loadAd and cleared by destroyAd, so every call site checks it for null: timers,
     * posted tasks and listeners can still fire after destroyAd.
     */
    public BXSplashAdListener splashListener;          //回调模块
    /**
     * Read by initView for the ad height and by loadAd for the request; destroyAd sets it to null.
     */
    public BXAdConfig config;                          //传递配置
    public Context context;                            //上下文
    /**
     * Both come from initView; skipButton also shows the countdown text, for example "4s | Skip".
     */
    public TextView skipButton, logoView;              //跳过按钮 和 Logo图片
    /**
     * Built in initView on the handler. render and destroyAd check it for null, because initView
     * may have failed or destroyAd may already have cleared it.
     */
    public WebView webView;                            //Html加载广告
    /**
     * Root of the inflated splash layout. The global layout listener, the viewability tracker and
     * the window-focus listener all attach to it, and showSplashAd moves it into the host
     * container.
     */
    public View adView;                                // 整个广告页面
    /**
     * Built once per successful load and passed to splashListener.onLoadSuccess; the host drives
     * the bid result, show, readiness and destroy through it.
     */
    public BiddingCallback biddingCallback;            //竞价回调接口
    /**
     * First bid of the latest response. Its adm is the page markup, burl, nurl and lurl feed the
     * reporting, and exp sets the expiry.
     */
    public AdData.BidResponse.SeatBid.Bid bid;         //广告内容
    /**
     * Primary countdown over AdConfig.timeoutMs, built in initView. It is paused and resumed
     * around link clicks, and stopTimer sets it to null, so a finished timer is not started again.
     */
    public CountDownTimerBase countdownTimer;          //倒计时功能
    /**
     * Built only by createFallbackTimer, which runs when building countdownTimer throws or when
     * resumeTimer finds no countdownTimer.
     */
    public CountDownTimer fallbackTimer;               // 备用定时器实现（用于处理countdownTimer创建失败的情况）

    /**
     * Set in biddingSuccess before render is posted. render puts it into the auction price macro
     * and the burl reports send it, so it stays 0 until the bid is won.
     */
    public double price = 0;                   //竞价价格
    /**
     * Static and shared by every instance, keyed by responseId. An entry exists from load success
     * until destroyAd or an exposure timeout, and false means exposure is not yet reported. The
     * layout listener does nothing for a responseId without an entry.
     */
    public static Map<String, Boolean> exposedMap = new ConcurrentHashMap<>();   //用于保证开屏广告曝光上报只会被调用一次 key为responseId
    /**
     * Static, shared across instances. false means onAdClick is still due for that responseId,
     * true means the first touch-up already fired it, and destroyAd removes the entry. A touch for
     * a responseId with no entry fires no onAdClick.
     */
    public static Map<String, Boolean> clickedMap = new ConcurrentHashMap<>();  //用于保证开屏广告点击回调只会被调用一次,每次加载成功时置为false key为responseId

    /**
     * @param context 上下文
     * @param config 广告配置
     */
    public SplashAdView(Context context, BXAdConfig config) {
        super(context);

        this.context = context;
        this.config = config;

        //初始化链路追踪及埋点
        this.chain = ChainRegistry.getInstance().getChain("ad_chain_main");
        // Base-class setup for the splash format runs before bindChain, using the chain just
        // fetched from the registry under its fixed key.
        initAd("SPLASH", config);
        bindChain(chain);
    }

    /**
     * Wall-clock milliseconds. requestTime and the absolute expiry given to BiddingCallback both
     * use this base.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public String getLogTag() {
        // Same text as the logTag field.
        return "\u5f00\u5c4f->";
    }

    //初始化事件监听
    @SuppressLint("ClickableViewAccessibility")
    public final void initEvents() {
        // Called from onBidsLoaded once a bid exists. It needs adView, webView, skipButton and
        // logoView from initView; if any is missing, the exception is caught below and goes to
        // reportError as a load error.
        try {
            //注册广告页面显示后回调
            adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (adView != null) {
                            Rect competeRect = new Rect();
                            // Stays false until some part of adView is on screen, so this listener
                            // keeps running on each layout pass until the ad actually appears.
                            if (adView.getGlobalVisibleRect(competeRect)) {
                                //曝光上报:防重复机制
                                //防御判空
                                if (exposedMap != null && exposedMap.containsKey(responseId)) {
                                    boolean alreadyExposed = exposedMap.get(responseId);
                                    // onExposed in createExposureListener sets the same entry to
                                    // true, so whichever path marks it first does the exposure
                                    // reporting. The countdown and the skip button are started
                                    // only from this path.
                                    if (!alreadyExposed) {
                                        // reportViewAppear has its own once-only flag,
                                        // viewAppearReported, which destroyAd resets.
                                        reportViewAppear(adView);
                                        //广告已经展示过了
                                        exposedMap.put(responseId, true);
                                        //移除全局布局监听
                                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        //确保跳过按钮可见
                                        ViewVisibility.show(skipButton);

                                        //开始计时
                                        startTimer();
                                        //曝光上报
                                        if (metrics != null) {
                                            metrics.reportExposure();
                                        }
                                        //回调通知广告显示
                                        if (splashListener != null) {
                                            splashListener.onAdShow();
                                        }

                                        //第三方上报曝光
                                        if (bid != null) {
                                            // The won price goes with the bid's burl; price is
                                            // still 0 if biddingSuccess never ran.
                                            ImpressionReporter.report(price, bid.getBurl(), logTag + "三方");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any exception also detaches the listener below, so a failing layout pass
                        // reports one show error rather than one on every later layout.
                        ErrorReporter.report(logTag + "页面曝光出现异常 : ", t);
                        if (metrics != null) {
                            AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, t.getMessage()).withCause(t);
                            metrics.reportShowError(error);
                        }
                        //防止出现异常 监听一直被调用
                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            //关闭按钮发起点击事件
            skipButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    //细粒度 : Skip点击上报
                    if (metrics != null) {
                        //针对不是计时器的状态,需要做保护
                        long remainingTime = countdownTimer != null ? countdownTimer.getRemainingTime() : 0;
                        // Remaining milliseconds come from the primary timer only; with just the
                        // fallback timer, or no timer, 0 is reported.
                        metrics.reportClose(remainingTime);
                    }
                    //回调广告关闭
                    if (splashListener != null) {
                        // Reason 1 marks a user skip; both onFinish handlers close with reason 2.
                        splashListener.onAdClose(1);
                    }
                    // stopTimer sets both timers to null, so neither can reach onFinish afterwards
                    // and close a second time.
                    stopTimer();
                }
            });

            // The touch listener only observes taps. Navigation from the page goes through
            // webViewClient.shouldOverrideUrlLoading.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Only ACTION_UP counts, so one tap is one click. metrics gets every tap,
                        // but onAdClick fires at most once per responseId.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            SdkLogger.warn(logTag + "触发点击,判断是否需要回调,responseId = " + responseId + " -> " + (clickedMap != null ? clickedMap.toString() : "集合为空"));
                            //细粒度 : WebView点击上报
                            if (metrics != null) {
                                metrics.reportClick(true);
                            }

                            //防御判空
                            if (clickedMap != null && clickedMap.containsKey(responseId)) {
                                boolean notYetClicked = Boolean.FALSE.equals(clickedMap.get(responseId));
                                // The entry is set to true before onAdClick is called, so any
                                // later tap sees true and skips the callback. Boolean.FALSE.equals
                                // compares without unboxing.
                                if (notYetClicked) {
                                    //点击回调
                                    clickedMap.put(responseId, true);
                                    if (splashListener != null) {
                                        splashListener.onAdClick();
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        ErrorReporter.report(logTag + "WebView触摸异常: ", t);
                    }
                    // Returning false leaves the event unconsumed, so the WebView still handles
                    // the tap itself.
                    return false;
                  }
              });

            //注册LOGO点击事件
            AdViewHelper.bindLogoClick(context, logoView, logTag, lifecycleListener);

        } catch (Throwable t) {
            // A failure while wiring the listeners is reported as a load error, which also reaches
            // splashListener.onError.
            reportError("load", "initEvent()->异常 : " + t);
        }
    }

    //OM-SDK:1.创建初始化广告UI
    public final void initView() {
        // Runs as a task posted to the handler from loadAd. Every view field that initEvents,
        // render and the timers use later is assigned here.
        try {
            // Inflated with no parent; showSplashAd attaches it to the host container later.
            adView = LayoutInflater.from(context).inflate(R.layout.bx_ads_splash, null);
            webView = adView.findViewById(R.id.bx_ads_splash_web);
            logoView = adView.findViewById(R.id.bx_ads_splash_logo);
            skipButton = adView.findViewById(R.id.bx_ads_splash_skip);

            //跳过按钮避开状态栏区域
            RelativeLayout skipView = adView.findViewById(R.id.bx_ads_splash_skip_parent);
            // The cast expects the skip parent's layout params to be FrameLayout params; anything
            // else throws and is caught below as a load error.
            FrameLayout.LayoutParams skipParams = (FrameLayout.LayoutParams) skipView.getLayoutParams();

            //状态栏高度与15dp边距
            int mDefaultStatusHeight = ViewVisibility.getStatusBarHeight(context);
            int targetRight = ViewVisibility.dp2px(context, 15.0F);

            //竖屏时状态栏高度作为顶部边距,否则作为右边距
            if (ViewVisibility.isPortrait(context)) {
                skipParams.topMargin = mDefaultStatusHeight;
                skipParams.rightMargin = targetRight;
            } else {
                skipParams.topMargin = targetRight;
                skipParams.rightMargin = mDefaultStatusHeight;
            }

            //应用更改后的参数
            skipView.setLayoutParams(skipParams);

            //WebView适配屏幕
            ViewGroup.LayoutParams params = webView.getLayoutParams();

            //广告高度不足屏幕高度的3/4时使用屏幕高度
            int h = config.getAdHeight();
            int screenHeight = ScreenSizeUtils.getScreenHeight(context);
            // The threshold is three quarters of the screen height less 10px. On a 2400px screen t
            // is 1790, so an ad height of 1500 becomes 2400 while 2000 stays 2000.
            int t = (int) (screenHeight / 4.0F * 3.0F) - 10;
            if (h < t) {
                params.height = screenHeight;
            } else {
                params.height = h;
            }
            webView.setLayoutParams(params);

            //创建倒计时
            try {
                // The countdown is only built here; it starts when the first visible layout calls
                // startTimer.
                countdownTimer = new CountDownTimerBase(AdConfig.timeoutMs) {

                    @Override
                    public void onFinish() {
                        //上报关闭时剩余时间
                        if (metrics != null) {
                            //倒计时结束剩余时间为0
                            metrics.reportClose(0);
                        }
                        if (splashListener != null) {
                            // Reason 2 marks a close by timeout; stopTimer then stops the timer
                            // that just finished and sets it to null.
                            splashListener.onAdClose(2);
                        }
                        stopTimer();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division rounds down, so 4999 ms left shows 4s.
                        long time = millisUntilFinished / 1000;
                        if (skipButton != null) {
                            skipButton.setText(time + "s | " + skipText);
                        }
                    }
                };
            } catch (Throwable throwable) {
                // CountDownTimerBase创建失败时使用备用定时器实现
                createFallbackTimer();
            }
        } catch (Throwable t) {
            // Layout failures are reported as load errors. A failure to build the timer is caught
            // separately above, so the layout setup is kept.
            reportError("load", "initView()->异常 : " + t);
        }
    }

    /**
     * 创建备用定时器实现
     * 当CountDownTimerBase创建失败时使用此方法
     */
    public final void createFallbackTimer() {
        try {
            SdkLogger.warn(logTag + "使用备用线路启动倒计时");
            // This ticks every 1000 ms over AdConfig.timeoutMs and is only built here. startTimer
            // starts it, pauseTimer cancels it, and stopTimer cancels and drops it.
            fallbackTimer = new CountDownTimer(AdConfig.timeoutMs, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // getHandler falls back to the main handler while the view is detached, so
                    // the label is updated either way.
                    if (getHandler() != null) {
                        // The label change is posted to the handler rather than applied inside the
                        // tick callback.
                        getHandler().post(() -> {
                            try {
                                // Adds one to the rounded-down seconds, so 4999 ms left shows 5s,
                                // one more than the primary timer shows for the same time.
                                long time = millisUntilFinished / 1000 + 1;
                                if (skipButton != null) {
                                    skipButton.setText(time + "s | " + skipText);
                                }
                            } catch (Throwable t) {
                                ErrorReporter.report(logTag + "页面倒计时更新异常: ", t);
                            }
                        });
                    }else {
                        SdkLogger.warn(logTag +"Handler为空,备用定时器无法刷新UI");
                    }
                }

                @Override
                public void onFinish() {
                    // Same close path as the primary timer: remaining time 0, reason 2, then
                    // stopTimer.
                    if (metrics != null) {
                        metrics.reportClose(0);
                    }
                    if (splashListener != null) {
                        splashListener.onAdClose(2);
                    }
                    stopTimer();
                }
            };
        } catch (Throwable t) {
            // If building fails, fallbackTimer keeps its previous value, which is null on the path
            // from initView.
            ErrorReporter.report(logTag + "备用计时器创建异常 :", t);
        }
    }

    /**
     * Reads webView, so it must follow initView; loadAd posts the two in that order in one task.
     */
    public final void initWebView() {
        try {
            //2.初始化 WebView
            WebSettings settings = webView.getSettings();
            // JavaScript and DOM storage are on for the ad markup and the OM script, while
            // file-URL access from pages stays off.
            settings.setJavaScriptEnabled(true);//支持js
            webView.setHorizontalScrollBarEnabled(false);//不显示左右滚动条
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存策略
            settings.setDomStorageEnabled(true);//打开本地缓存提供JS调用
            settings.setDatabaseEnabled(true);//开启数据库缓存
            // A fixed text zoom of 100 keeps the creative's font size independent of the system
            // font scale.
            settings.setTextZoom(100);
            settings.setLoadWithOverviewMode(true);
            // Wide viewport together with overview mode lays the page out at its declared viewport
            // width and scales it to fit the WebView.
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);//不支持缩放
            settings.setBuiltInZoomControls(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            // The client below handles navigation, render success and load errors.
            webView.setWebViewClient(webViewClient);
        } catch (Throwable t) {
            reportError("load", "initData()->异常 : " + t);
        }
    }


    //OM-SDK: 2.页面监听器
    public WebViewClient webViewClient = new WebViewClient() {
        // Every navigation is returned as handled, so the WebView never leaves the ad page.
        // AdViewHelper opens the URL with the bid's interaction type and the current responseId.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重定向链接处理
            RedirectLogger.log(logTag + "页面重定向 : ", url);
            //打开点击链接
            AdViewHelper.openUrl(context, url, lifecycleListener, metrics, AdViewHelper.getInteractionType(bid), responseId);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                //页面渲染完成上报
                if (tracker != null) {
                    // Runs on each onPageFinished. Only the OM session below is guarded against
                    // repeats.
                    tracker.onRenderSuccess();
                }
                //1.OM-SDK创建会话
                if (omTracker == null && webView != null) {
                    // If createSession returns null, nothing is registered or started, and a later
                    // onPageFinished tries again, because omTracker is still null.
                    omTracker = OmSessionFactory.createSession(context,webView, bid, logTag);
                    if (omTracker != null) {
                        // The skip button is registered as a close-ad friendly obstruction before
                        // init and startSession, so the OM session starts with it already
                        // registered.
                        if (skipButton != null) {
                            //注册关闭按钮为原生覆盖对象
                            omTracker.addFriendlyObstruction(skipButton, FriendlyObstructionPurpose.CLOSE_AD,"SplashSkipButton");
                        }
                        //2.初始化观查
                        omTracker.init();
                        //3.开启会话
                        omTracker.startSession();
                    }
                }
            } catch (Throwable t) {
                // OM failures are only logged and reported; the page keeps showing.
                ErrorReporter.report(logTag + "OM-SDK事件上报异常 : ", t);
            }
        }

        //错误监听
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error != null) {
                try {
                    //6.0以上执行
                    int errorCode = error.getErrorCode();
                    // Appending "" turns a null description into the text "null", so the isEmpty
                    // checks below never see null.
                    String errorInfo = error.getDescription() + "";

                    //忽略ERR_BLOCKED_BY_ORB错误
                    if (errorCode == -1 && !TextUtils.isEmpty(errorInfo) && errorInfo.contains("ERR_BLOCKED_BY_ORB")) {
                        // Code -1 is WebViewClient.ERROR_UNKNOWN. An error with that code whose
                        // text names ERR_BLOCKED_BY_ORB is dropped here, with no render failure
                        // and no log.
                        return;
                    }

                    // Every other error, for the main page or a subresource, reports a render
                    // failure to the tracker.
                    if (tracker != null) {
                        AdError adError = AdError.create(errorCode, !TextUtils.isEmpty(errorInfo) ? errorInfo : "加载页面出现错误");
                        tracker.onRenderFail(adError);
                    }

                    SdkLogger.warn(logTag + "加载页面出现错误: " + errorCode + " ,msg: " + (!TextUtils.isEmpty(errorInfo) ? errorInfo : ""));
                } catch (Throwable t) {
                    ErrorReporter.report(logTag + "onReceivedError()异常: ", t);
                }
            }
        }
    };

    /**
     * 暂停计时器(供WebLifecycleListener调用)
     */
    public final void pauseTimer() {
        // Called from WebLifecycleListener.onStop when a click on the ad leaves the page.
        try {
            if (countdownTimer != null) {
                countdownTimer.pause();
            }
            // 暂停备用定时器
            if (fallbackTimer != null) {
                // A CountDownTimer cannot pause, so the fallback is cancelled and resumeTimer
                // replaces it; its elapsed time is lost.
                fallbackTimer.cancel();
            }
        } catch (Throwable t) {
            ErrorReporter.report(logTag + "pauseTimer()异常:", t);
        }
    }

    /**
     * 恢复计时器(供WindowFocusListener调用)
     */
    public final void resumeTimer() {
        try {
            // With no primary timer, a paused fallback is replaced by a new one over the full
            // AdConfig.timeoutMs, which starts at once. After stopTimer there is neither.
            if (countdownTimer != null) {
                countdownTimer.resume();
            } else if (fallbackTimer != null) {
                // countdownTimer为空时创建备用定时器
                createFallbackTimer();
                // countdownTimer is null on this branch, so startTimer starts only the newly built
                // fallback.
                startTimer();
            }
        } catch (Throwable t) {
            ErrorReporter.report(logTag + "resumeTimer()异常:", t);
        }
    }

    /** 开屏渲染 */
    public final void render() {
        // Posted to the handler from biddingSuccess, and it needs bid and webView from the load
        // and initView. Each failure path reports a render failure to the tracker and a show error
        // through reportError.
        try {
            SdkLogger.info(logTag + "开始渲染");

            if (bid == null) {
                //上报渲染异常
                if (tracker != null) {
                    AdError error = AdError.create(BxErrorCode.AD_NOT_READY, "广告对象为空");
                    tracker.onRenderFail(error);
                }
                reportError("show", "广告对象为空");
                return;
            }

            String adm = bid.getAdm();
            // adm must not be empty. Its auction price macro is replaced with the formatted won
            // price, and the result is wrapped in a minimal HTML page with zero margins and a
            // transparent background.
            if (webView != null && !TextUtils.isEmpty(adm)) {
                //模板 + 内容
                String htmlContent;
                //替换竞价价格宏
                String responseData = adm.replace("${AUCTION_PRICE}", PriceFormatter.format(price + ""));

                //包装为完整HTML
                htmlContent = String.format("<html><head><style>body{margin:0;padding:0;background-color:transparent;}</style></head><body>%s</body></html>", responseData);

                //OM-SDK: 注入OM-SDK JavaScript
                try {
                    // The OM script is injected only when the bid enables OM; destroyAd uses the
                    // same check to choose the 2000 ms WebView release delay.
                    if (OmSessionFactory.isOmEnabled(bid)) {
                        htmlContent = OmSessionFactory.injectScript(context, htmlContent);
                    }
                } catch (Throwable t) {
                    //OM-SDK处理失败不阻塞广告正常渲染,使用原始HTML继续展示
                    SdkLogger.warn(logTag + "使用OM-SDK加载WebView异常 : " + t);
                    //上报渲染失败
                    if (tracker != null) {
                        AdError error = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, "OM-SDK处理异常: " + t.getMessage()).withCause(t);
                        tracker.onRenderFail(error);
                    }
                }finally {
                    //加载页面
                    SdkLogger.debug(logTag + "开始加载WebView页面");
                    // This is in finally, so the page loads whether or not injection threw; after
                    // a throw, htmlContent is still the wrapper without the script.
                    webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
                }
            } else {
                //上报渲染异常
                if (tracker != null) {
                    AdError error = AdError.create(BxErrorCode.AD_NOT_READY, "广告adm数据为空");
                    tracker.onRenderFail(error);
                }
                reportError("show", "广告adm数据为空");
            }
        } catch (Throwable t) {
            ErrorReporter.report(logTag + "广告渲染异常 : ", t);
            //上报渲染失败
            if (tracker != null) {
                AdError error = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, "广告渲染异常: " + t.getMessage()).withCause(t);
                tracker.onRenderFail(error);
            }
            reportError("show", "广告渲染异常");
        }
    }

    /**
     * 开始计时器
     */
    public final void startTimer() {
        // Called from the first visible layout and from resumeTimer. It starts whichever timers
        // exist, so it does nothing after stopTimer.
        try {
            if (countdownTimer != null) {
                countdownTimer.start();
            }
            // 启动备用定时器
            if (fallbackTimer != null) {
                fallbackTimer.start();
            }
        } catch (Throwable t) {
            ErrorReporter.report(logTag + "startTimer()异常:", t);
        }
    }

    /**
     * 停止计时器
     */
    public final void stopTimer() {
        // Each timer is set to null after it stops, so later startTimer, pauseTimer or resumeTimer
        // calls find nothing to run. It is called from the skip click, both onFinish handlers and
        // destroyAd.
        try {
            if (countdownTimer != null) {
                countdownTimer.stop();
                countdownTimer = null;
            }
            // 停止备用定时器
            if (fallbackTimer != null) {
                fallbackTimer.cancel();
                fallbackTimer = null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(logTag + "stopTimer()异常:", t);
        }
    }

    /**
     * 视图可见时上报一次视图出现
     */
    private void reportViewAppear(View view) {
        // Reports only while metrics exists and the view is shown and partly on screen. A call
        // that fails these checks leaves the flag false, so a later call can still report.
        try {

            //已上报过则不再上报
            if (viewAppearReported) return;

            if (metrics != null && view != null) {
                if (view.isShown()) {
                    Rect competeRect = new Rect();
                    if (view.getGlobalVisibleRect(competeRect)) {
                        viewAppearReported = true;
                        metrics.reportViewAppear();
                    }
                }
            }
        } catch (Throwable t) {
            SdkLogger.warn(logTag + "reportAdViewAppear 异常: " + t.getMessage());
        }
    }

    /** 注册加载广告接口回调 */
    public void loadAd(BXSplashAdListener listener) {

        //上报开始加载
        if (metrics != null) {
            metrics.reportLoadStart();
        }

        // The listener is set before the request so that any reportError during loading can reach
        // it.
        this.splashListener = listener;
        try {

            //创建html广告请求
            if (getHandler() != null && config != null) {
                //初始化界面数据
                getHandler().post(() -> {
                    // initView and initWebView run as a posted task, so the request below starts
                    // before the views exist; initEvents in the success path needs them to be
                    // built by then.
                    initView();
                    initWebView();
                });

                // The impression is built for the splash format with the configured ad width and
                // height.
                AdData.BidRequest.Imp imp = BidRequestFactory.AdRequestBuilder.getInstance().buildImp(config, AdData.AdFormat.SPLASH, config.getAdWidth(), config.getAdHeight());
                requestAd(context, imp, config, new BidLoadCallback() {
                    //加载成功
                    @Override
                    public void onBidsLoaded(List<AdData.BidResponse.SeatBid.Bid> bids) {
                        try {
                            //保存成功时间
                            requestTime = currentTimeMillis();
                            //给当前这次广告返回 打个记号
                            responseId = UUID.randomUUID().toString();
                            // requestTime marks load success for the expiry checks, and each
                            // success gets a new random responseId that keys both static maps.
                            SdkLogger.info(logTag + "广告请求成功的时间: " + requestTime + " ms,responseId : " + responseId);
                            if (bids != null && bids.size() > 0) {
                                // Only the first bid is kept; any further bids in the list are
                                // ignored.
                                bid = bids.get(0);
                                if (bid != null) {
                                    //初始化曝光状态
                                    exposedMap.put(responseId, false);
                                    //初始化点击状态
                                    clickedMap.put(responseId, false);
                                    if (bid.getExp() > 0) {
                                        // exp is in seconds, so exp 1800 gives expireTime 1800000
                                        // ms. With exp 0 or less, expireTime keeps its current
                                        // value.
                                        expireTime = bid.getExp() * 1000;
                                    }

                                    //记录渲染类型
                                    if (chain != null) {
                                        chain.setRenderType("html");
                                    }
                                    //初始化事件
                                    initEvents();
                                    //竞价回调
                                    biddingCallback = new BiddingCallback() {

                                        //竞价失败
                                        @Override
                                        public void biddingFailed(double price, int reason) {
                                            // A lost auction sends the bid's lurl with the given
                                            // price and reason.
                                            if (bid != null) {
                                                ImpressionReporter.reportBidResult(bid.getLurl(), price, false, reason);
                                            } else {
                                                SdkLogger.warn(logTag + "AD对象为空,竞价失败无法上报");
                                            }
                                        }

                                        //竞价成功
                                        @Override
                                        public void biddingSuccess(double price) {

                                            // The winning price is stored on the view before
                                            // render is posted, because render and the burl
                                            // reports read this field; the parameter has the same
                                            // name as the field.
                                            SplashAdView.this.price = price;

                                            //竞价成功开始渲染
                                            if (bid != null) {
                                                ImpressionReporter.reportBidResult(bid.getNurl(), SplashAdView.this.price, true, -1);
                                                if (getHandler() != null) {
                                                    // render is posted to the view's handler, the same
                                                    // one initView was posted to earlier in loadAd.
                                                    getHandler().post(SplashAdView.this::render);
                                                }
                                            } else {
                                                reportError("show", "AD对象为空,无法渲染广告,无法上报竞价成功");
                                            }
                                        }

                                        //展示开屏广告
                                        @Override
                                        public void showSplashAd(ViewGroup container) {

                                            //细粒度 : show()调用点触发时间上报
                                            if (metrics != null) {
                                                metrics.reportShowCalled();
                                            }

                                            //上报展示调用
                                            if (tracker != null) {
                                                tracker.reportShow();
                                            }

                                            if (container != null) {
                                                SdkLogger.info(logTag + "广告准备显示");

                                                // The add runs in a post on the container. adView is
                                                // detached from any old parent first, so a repeated
                                                // show can add it again without an exception.
                                                container.post(() -> {
                                                    try {
                                                        ViewVisibility.removeFromParent(adView);
                                                        if (container != null && adView != null) {
                                                            // Both this callback's isReady and a fresh expiry
                                                            // check must pass; an expired ad is reported as a
                                                            // show error and is never added.
                                                            if (!isReady() || !isStillValid(requestTime, logTag)) {
                                                                reportError("show", "广告已过期,展示失败");
                                                            } else {
                                                                container.addView(adView);
                                                            }
                                                        } else {
                                                            reportError("show", "广告页面创建失败,无法显示");
                                                        }
                                                    } catch (Throwable t) {
                                                        reportError("show", "显示开屏广告异常 : " + t);
                                                    }
                                                });
                                            } else {
                                                reportError("show", "传入的ViewGroup为空,无法显示");
                                            }
                                        }

                                        //广告是否可展示
                                        @Override
                                        public boolean isReady() {
                                            // Ready only when the load flag is set and
                                            // isStillValid accepts the stored requestTime.
                                            if (loaded && SplashAdView.this.isStillValid(requestTime, logTag)) {
                                                return true;
                                            }
                                            return false;
                                        }

                                        //销毁广告
                                        @Override
                                        public void destroy() {
                                            destroyAd();
                                        }
                                    };
                                    biddingCallback.setPrice(bid.getPrice());
                                    biddingCallback.setLoaded(true);
                                    // The expiry is absolute: a success at 1,000,000 ms with exp
                                    // 1800 gives 1,000,000 + 1,800,000 = 2,800,000.
                                    biddingCallback.setExpireTime(requestTime + expireTime);

                                    //创建可见性追踪
                                    viewabilityTracker = new ViewabilityTracker(context, adView, bid, logTag, lifecycleListener);

                                    //上报加载成功
                                    if (metrics != null) {
                                        metrics.reportLoadSuccess();
                                    }
                                    //加载完成成功回调
                                    if (splashListener != null) {
                                        // onLoadSuccess comes last, after the callback and the
                                        // viewability tracker exist, so the host can use the
                                        // callback as soon as it receives it.
                                        splashListener.onLoadSuccess(biddingCallback);
                                    }
                                } else {
                                    // Both empty-result paths use the "load_net" source, which
                                    // reportError sends to failureHandler rather than to metrics.
                                    reportError("load_net", "广告内容为空");
                                }
                            } else {
                                reportError("load_net", "数据为空");
                            }
                        } catch (Throwable throwable) {
                            reportError("load_net", "请求成功处理异常: " + throwable);
                        }
                    }

                    //加载失败
                    @Override
                    public void onError(AdError err) {
                        // Request failures go to metrics and the listener directly, not through
                        // reportError.
                        if (metrics != null) {
                            metrics.reportLoadError("load", err);
                        }
                        if (splashListener != null) {
                            splashListener.onError(err.toBxError());
                        }
                    }
                });
            } else {
                reportError("load", "Handler 为空,取消请求");
            }
        } catch (Throwable t) {
            reportError("load", "数据请求出错 : " + t);
        }
    }

    /**
     * @param from    发起通知回调的位置
     * @param message 日志内容
     */
    public final void reportError(String from, String message) {
        //sdk内部错误输出
        SdkLogger.warn(logTag + message);
        //需要按失败事件进行对应上报
        if (from.equals("show")) {
            // "show" goes to metrics with AD_SHOW_FAILED, "load" goes to metrics with code -1 and
            // the stage name, and any other source, such as "load_net", goes to failureHandler.
            if (metrics != null) {
                AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, message);
                metrics.reportShowError(error);
            }
        } else if (from.equals("load")) {
            AdError error = AdError.create(-1, message);
            if (metrics != null) {
                metrics.reportLoadError(from, error);
            }
        } else {
            AdError error = AdError.create(-1, message);
            if (failureHandler != null) {
                failureHandler.handle("normal", error, false);
            }
        }

        // Whatever the source, the listener then gets one onError with REQUEST_FAILED and the same
        // message.
        if (splashListener != null) {
            //统一回调错误信息
            AdError error = AdError.create(BxErrorCode.REQUEST_FAILED, message);
            splashListener.onError(error.toBxError());
        }
    }

    /**
     * 创建曝光回调监听
     * @param adView 广告视图
     * @return ExposureCallback实例
     */
    public final ExposureCallback createExposureListener(View adView) {
        // Another exposure path. It shares exposedMap with the global layout listener, so
        // whichever runs first does the reporting, but this one never starts the countdown.
        return new ExposureCallback() {

            @Override
            public void onExposed() {
                //检查广告视图是否可见（保护机制）
                Rect rect = new Rect();
                // Ignored without touching the map unless adView is shown and partly on screen, so
                // a later callback can still report.
                if (adView == null || !adView.isShown() || !adView.getGlobalVisibleRect(rect)) {
                    SdkLogger.info(logTag + "曝光回调触发但视图不可见，忽略 [responseId: " + responseId + "]");
                    return;
                }

                //防重复机制：检查是否已经触发过曝光回调
                if (exposedMap != null && SplashAdView.exposedMap.containsKey(responseId)) {
                    // Unlike the layout listener, this path is not stopped by a missing entry: it
                    // reports exposure and creates the entry as true.
                    boolean alreadyExposed = SplashAdView.exposedMap.get(responseId);
                    if (alreadyExposed) {
                        SdkLogger.info(logTag + "曝光回调重复触发，已忽略 [responseId: " + responseId + "]");
                        return;
                    }
                }

                //标记当前广告已被展示
                if (exposedMap != null) {
                    exposedMap.put(responseId, true);
                }

                //细粒度埋点上报
                if (metrics != null) {
                    metrics.reportExposure();
                }

                //聚粒度事件上报
                if (tracker != null) {
                    // onRenderSuccess is reported here as well as in onPageFinished.
                    tracker.onRenderSuccess();
                }

                //回调通知广告显示（对外API）
                if (splashListener != null) {
                    splashListener.onAdShow();
                }

                //第三方展示上报
                if (bid != null) {
                    ImpressionReporter.report(price, bid.getBurl(), logTag + "三方");
                }
            }

            @Override
            public void onTimeout() {
                // Removing the entry means the layout listener, which needs one, stops reporting
                // for this responseId, while onExposed can still report later.
                SdkLogger.warn(logTag + "曝光回调超时，触发失败处理 [responseId: " + responseId + "]");

                //清除曝光状态，允许重试
                if (exposedMap != null) {
                    exposedMap.remove(responseId);
                }

                //触发失败处理
                reportError("show", "H5曝光超时");
            }
        };
    }

    /** 销毁当前的页面窗口、回收队列和线程控制 */
    @Override
    public void destroyAd() {

        // Timers stop first so no onFinish closes the ad during teardown. Then the OM session
        // ends, the map entries for the current responseId go, references are dropped, and the
        // WebView is released last.
        try {

            SdkLogger.warn(logTag + "开始执行页面销毁接口");

            //重置页面曝光标记
            viewAppearReported = false;

            //停止倒计时
            stopTimer();

            //释放回调引用，防止内存泄漏
            AdDisplayCallbackRegistry.getInstance().unregister(responseId);

            //结束OM会话
            if (omTracker != null) {
                // The session is finished here, while the WebView is kept for the delayed release
                // below.
                OmSessionFactory.finishSession(omTracker);
                omTracker = null;
            }

            //对当前维护的集合数据判空处理
            if (!TextUtils.isEmpty(responseId)) {
                // Only the current responseId's entries are removed. responseId is then cleared,
                // so a second destroyAd skips this block.
                if (clickedMap != null) {
                    clickedMap.remove(responseId);
                }
                if (exposedMap != null) {
                    exposedMap.remove(responseId);
                }
                responseId = "";
            }

            //释放渲染跟点击曝光监听
            if (viewabilityTracker != null) {
                viewabilityTracker.release();
                viewabilityTracker = null;
            }

            //释放引用
            config = null;
            splashListener = null;
            adView = null;

            // bid is kept in a local before the field is cleared, because the release delay below
            // depends on it.
            final AdData.BidResponse.SeatBid.Bid omBid = bid;
            bid = null;
            biddingCallback = null;
            requestTime = 0;

            // The release waits 2000 ms when OM was enabled for the bid, after the session was
            // finished above, and 0 ms otherwise.
            if (webView != null) {
                // The field is cleared at once while the local copy is released later, so nothing
                // in this class reaches the WebView during its teardown.
                final WebView viewToDestroy = webView;
                webView = null;

                // 如果使用了OM-SDK，延迟2000ms销毁WebView
                int delay = OmSessionFactory.isOmEnabled(omBid) ? 2000 : 0;

                // 委托给WebViewHelper执行清理
                WebViewHelper.releaseDelayed(viewToDestroy, getHandler(), delay, () -> omTracker = null);
            }

        } catch (Throwable t) {
            ErrorReporter.report(logTag + "页面销毁异常: ", t);
        }
    }
}
