/*
 * Drives one HTML image creative shown in a WebView: it loads the ad markup, counts down a display
 * timer, and sends show, click, end and error callbacks to the reward and interaction listeners.
 * Callers supply data through setAdData, setWebView, setViews and the listener setters, then call
 * onWebViewReady, which configures the WebView, loads the HTML, builds the countdown and starts a
 * cache-wait timer. When the page finishes, the countdown starts and playState moves from 10 to
 * 11. The show callbacks plus impression and OM reporting then run once per responseId, guarded by
 * showMap. The countdown's finish sets playState to 12 and sends end callbacks, while a load that
 * does not finish within the cache wait, or any failure, goes through playError once and asks
 * callbacks to finish the activity. onActivityDestroy stops both timers and removes the
 * per-response entries.
 */
package com.alsatro.sdk.ads.ui.creative.image;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.util.ExceptionLogger;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ResponseStore;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.util.CountDownTimerBase;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单个的图片创意处理
 */
public class SingleImgCreativeHandler implements ImgCreativeHandler {

    private static final String TAG = "SingleImgHandler->";


    private Context context;
    private Activity activity;
    /**
     * Host hooks for pausing, resuming, time-over and finishing the activity; every use is
     * null-checked.
     */
    ImgCreativeHandlerCallback callbacks;
    private Handler handler;
    /**
     * The display countdown: created by createCountDown, started in onPageFinished and set to null
     * by stopCountDown, so null means no countdown is pending or it has already ended.
     */
    private CountDownTimerBase myTimer;
    private LinearLayout loadingLayout;

    /**
     * Once true, playError returns at once, so its normal path runs at most once per handler;
     * volatile so the write is visible to any thread that later reads it.
     */
    private volatile boolean hasErrorOccurred = false;

    TextView countDownTime;
    private String webViewText;
    private AdData.BidResponse.SeatBid.Bid ad;
    private WebView mWebView;


    // 缓存超时检测器
    private CountDownTimer cacheTimer;

    private String responseId;
    /**
     * Keyed by responseId: setAdData seeds false, the first show flips it to true and
     * onActivityDestroy removes the entry, so a missing key also suppresses the show path.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();//是否已经进行了展示的回调
    /**
     * Same scheme as showMap for the first click; this same map instance is passed to
     * ResponseStore.register in setAdData.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();//是否已经进行了点击的回调
    private AdChainMetrics adChainMetrics;
    private AdTracker resourceMetrics;

    BXTemplateAd.RewardAdListener adListener;

    private OmSession omSession;


    /**
     * Sets the flag to true before any callback, so a repeated or re-entrant call sees true and
     * stops. With at least one listener it reports the show, calls onAdShow then onAdVideoStart on
     * each listener, sends the impression and starts OM reporting. With no listener it reports
     * AD_SHOW_FAILED instead, and the flag stays true, so it is not retried.
     */
    private void doShowCallBackAndReport() {
        if (showMap != null && showMap.containsKey(responseId) && !showMap.get(responseId)) {
            showMap.put(responseId, true);

            if (adListener != null || interactionAdListener != null) {
                if (adChainMetrics != null) {
                    adChainMetrics.reportShow();
                }

                if (adListener != null) {
                    try {
                        adListener.onAdShow();
                        adListener.onAdVideoStart();
                    } catch (Throwable e) {
                        ErrorReporter.report(TAG + "onAdShow 回调异常: ", e);
                    }
                }

                if (interactionAdListener != null) {
                    try {
                        interactionAdListener.onAdShow();
                        interactionAdListener.onAdVideoStart();
                    } catch (Throwable e) {
                        ErrorReporter.report(TAG + "interactionAdListener.onAdShow 回调异常: ", e);
                    }
                }

                // Uses the price and bid stored by setAdData.
                if (ad != null) {
                    ImpressionReporter.report(price, ad.getBurl(), TAG + "三方");
                }
                reportOmSdk();
            } else {
                if (adChainMetrics != null) {
                    AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, TAG + "所有 listener 为空，无法回调开发者");
                    adChainMetrics.reportError(error);
                }
            }
        }
    }

    /**
     * Does nothing if createCountDown has not run or stopCountDown already cleared the timer; the
     * field is read once into a local so the check and the start use the same object.
     */
    private void startTimer() {
        try {
            CountDownTimerBase timer = this.myTimer;
            if (timer != null) {
                timer.start();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "startTimer()异常: ", e);
        }
    }

    public OmSession getOmSession() {
        return omSession;
    }


    /**
     * Pauses the countdown only while playState is 11, after the page loaded and before the
     * countdown finished; the pause is forwarded to callbacks.pausePlay in every state.
     */
    @Override
    public void onActivityPause() {
        try {
            if (playState == 11 && myTimer != null) {
                myTimer.pause();
            }
            if (callbacks != null) {
                callbacks.pausePlay();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityPause()异常: ", e);
        }
    }

    /**
     * Mirror of onActivityPause: the countdown resumes only in state 11, and callbacks.resumePlay
     * is called in every state.
     */
    @Override
    public void onActivityResume() {
        try {
            if (playState == 11 && myTimer != null) {
                myTimer.resume();
            }
            if (callbacks != null) {
                callbacks.resumePlay();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityResume()异常: ", e);
        }
    }

    /**
     * WebView 点击事件触发时调用
     */
    @Override
    public void onWebViewClick() {
        // Every click is reported to metrics, but onAdClick fires only for the first click per
        // responseId, guarded by clickMap as showMap guards shows; once onActivityDestroy removes
        // the entry, listeners are no longer called.
        try {
            SdkLogger.error(TAG + "触发点击,判断是否需要回调,responseId = " + responseId);
            if (adChainMetrics != null) {
                adChainMetrics.reportClick(true);
            }
            if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                clickMap.put(responseId, true);
                if (adListener != null) {
                    try {
                        adListener.onAdClick();
                    } catch (Throwable e) {
                        SdkLogger.error(TAG + "onAdClick 回调异常: " + e);
                    }
                }
                if (interactionAdListener != null) {
                    try {
                        interactionAdListener.onAdClick();
                    } catch (Throwable e) {
                        SdkLogger.error(TAG + "interactionAdListener.onAdClick 回调异常: " + e);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "WebView 点击事件异常: ", e);
        }
    }

    /**
     * Same countdown pause as onActivityPause, but without forwarding to callbacks.
     */
    public void pausePlay() {
        try {
            if (playState == 11 && myTimer != null) {
                myTimer.pause();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "pausePlay()异常: ", e);
        }
    }

    /**
     * On the first call it logs msg, reports AD_SHOW_FAILED, calls onVideoError on each listener
     * and asks callbacks to finish the activity. For example, an onWebViewReady call with empty
     * HTML and a later cache-wait expiry both call here, but only the first message is reported.
     */
    public void playError(String msg) {
        try {
            // 检查是否已经发生过错误
            if (hasErrorOccurred) {
                return; // 如果已经发生错误，不再重复处理
            }
            hasErrorOccurred = true; // 标记错误已发生
            SdkLogger.error(TAG + msg);
            if (adChainMetrics != null) {
                AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, TAG + msg);
                adChainMetrics.reportError(error);
            }
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable e) {
                    SdkLogger.error(TAG + "onVideoError 回调异常: " + e);
                }
            }

            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable e) {
                    SdkLogger.error(TAG + "interactionAdListener.onVideoError 回调异常: " + e);
                }
            }

            if (callbacks != null) {
                callbacks.finishActivity();
            }
        } catch (Throwable e) {
            // 捕获 playError 方法中可能抛出的异常，避免二次异常
            SdkLogger.error(TAG + "playError()出现异常: " + e + " ,msg: " + msg);
            // 即使处理错误时出现异常，也要尝试调用 onVideoError 回调
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable e2) {
                    ErrorReporter.report(TAG + "异常情况下 onVideoError 回调异常: ", e2);
                }
            }

            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable e2) {
                    ErrorReporter.report(TAG + "异常情况下 interactionAdListener.onVideoError 回调异常: ", e2);
                }
            }

            // finishActivity is repeated here so the screen still closes after a failure inside
            // the normal path; the flag was set before anything could throw, so later calls stay
            // silent.
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        }
    }

    public void resumePlay() {
        try {
            if (playState == 11 && myTimer != null) {
                myTimer.resume();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "resumePlay()异常: ", e);
        }
    }

    private AdClickCallback adClickCallback;

    public void setAdClickCallback(AdClickCallback adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    /**
     * chain receives show, click and error reports; resReq receives load success and main-frame
     * render failures from the WebView client. Either may be null, and its reports are then
     * skipped.
     */
    public void setMetricsAdChain(AdChainMetrics chain, AdTracker resReq) {
        this.adChainMetrics = chain;
        this.resourceMetrics = resReq;
    }

    /**
     * After this, pause, resume and startTimer do nothing until createCountDown builds a new
     * timer; the countdown's own onFinish also calls it.
     */
    @Override
    public void stopCountDown() {
        try {
            if (myTimer != null) {
                myTimer.stop();
                myTimer = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "stopCountDown()异常: ", e);
        }

    }

    /**
     * Creates an OM session over the WebView and marks the countdown TextView as a friendly
     * close-ad obstruction, so it is not counted as covering the creative. It then starts the
     * session and records the impression. It is called only from the show path, so it runs at most
     * once per responseId, and its failures are logged without undoing the callbacks already sent.
     */
    private void reportOmSdk() {
        if (mWebView == null) {
            return;
        }

        try {
            omSession = OmSessionFactory.createSession(context, mWebView, ad, TAG);
            if (omSession != null) {
                if (countDownTime != null) {
                    omSession.addFriendlyObstruction(
                            countDownTime,
                            FriendlyObstructionPurpose.CLOSE_AD,
                            "RewardSkipButton"
                    );
                }
                omSession.startSession();
                omSession.reportImpression();
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG).append(" reportOmSdk 异常 "));
        }
    }


    /**
     * Builds but does not start the timer; stopping any earlier one first leaves only one timer
     * able to fire onFinish. startTimer in onPageFinished starts it.
     */
    @Override
    public void createCountDown(int time) {
        try {
            if (this.myTimer != null) {
                this.myTimer.stop();
            }

            this.myTimer = new CountDownTimerWrapper(time, this);
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "createCountDown()异常: ", e);
        }
    }

    /**
     * Holds the handler through a WeakReference, so a pending timer does not keep the handler, its
     * Activity or its WebView reachable; each callback returns early once the handler has been
     * collected.
     */
    public static class CountDownTimerWrapper extends CountDownTimerBase {

        private final WeakReference<SingleImgCreativeHandler> handlerRef;

        public CountDownTimerWrapper(int time, SingleImgCreativeHandler handler) {
            super(time);
            this.handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onFinish() {
            SingleImgCreativeHandler handler = handlerRef.get();
            if (handler == null) return;

            // playState becomes 12 before onTimeOver, so pause and resume no longer touch the
            // timer, and stopCountDown clears myTimer before the end callbacks run.
            try {
                SdkLogger.info(TAG + "图片播放完成");
                handler.playState = 12; // 更新播放状态为已完成
                // 隐藏倒计时显示
                ViewVisibility.hide(handler.countDownTime);
                if (handler.callbacks != null) {
                    handler.callbacks.onTimeOver();
                }
                handler.stopCountDown();

                if (handler.adListener != null) {
                    try {
                        handler.adListener.onAdVideoEnd();
                    } catch (Throwable e) {
                        SdkLogger.error(TAG + "CountDownTimer onAdVideoEnd 回调异常: " + e);
                    }
                }

                if (handler.interactionAdListener != null) {
                    try {
                        handler.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable e) {
                        SdkLogger.error(TAG + "CountDownTimer interactionAdListener.onAdVideoEnd 回调异常: " + e);
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(TAG + "图片播放完成处理异常: ", e);
                // 即使倒计时完成回调中出现异常，也要尝试调用 onAdVideoEnd 回调
                if (handler.adListener != null) {
                    try {
                        handler.adListener.onAdVideoEnd();
                    } catch (Throwable e2) {
                        ErrorReporter.report(TAG + "异常情况下 onAdVideoEnd 回调异常: ", e2);
                    }
                }

                if (handler.interactionAdListener != null) {
                    try {
                        handler.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable e2) {
                        ErrorReporter.report(TAG + "异常情况下 interactionAdListener.onAdVideoEnd 回调异常: ", e2);
                    }
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SingleImgCreativeHandler handler = handlerRef.get();
            if (handler == null) return;

            try {
                // 更新倒计时显示
                if (handler.countDownTime != null) {
                    // Integer division floors to whole seconds, e.g. 4900 ms left shows "4s"; the
                    // label is shown on each tick after being hidden or before the first one.
                    String countDownText = (millisUntilFinished / 1000) + "s";
                    handler.countDownTime.setText(countDownText);
                    ViewVisibility.show(handler.countDownTime);
                }
            } catch (Throwable e) {
                ErrorReporter.report(TAG + "倒计时设置文本异常: ", e);
            }
        }
    }

    /**
     * Always returns false; the handler does no close handling of its own.
     */
    @Override
    public boolean onCloseClick() {
        return false;
    }


    /**
     * Stops the countdown and cancels the cache-wait timer so it cannot call playError later. It
     * then clears pending main-thread messages and removes this response's show, click and
     * ResponseStore entries. The isEmpty check makes a second call, or a call before setAdData,
     * skip the entry cleanup.
     */
    @Override
    public void onActivityDestroy() {
        try {
            this.stopCountDown();

            if (cacheTimer != null) {
                cacheTimer.cancel();
                cacheTimer = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (!TextUtils.isEmpty(this.responseId)) {
                if (this.clickMap != null) {
                    this.clickMap.remove(this.responseId);
                }
                if (this.showMap != null) {
                    this.showMap.remove(this.responseId);
                }
                ResponseStore.remove(this.responseId);
                this.responseId = "";
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityDestroy()异常: ", e);
        }

    }

    /**
     * handler is bound to the main looper; setWebView and setAdData must run before
     * onWebViewReady, or it fails through playError.
     */
    public SingleImgCreativeHandler(Context context, Activity activity, ImgCreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        this.handler = new Handler(Looper.getMainLooper());
    }


    public AdData.BidResponse.SeatBid.Bid getCurrentAd() {
        return this.ad;
    }

    /**
     * Called through SingleWebViewClient when the page loads. It records load success, cancels the
     * cache-wait timer, starts the countdown, moves playState from 10 to 11, hides the loading
     * view and runs the show path. Any exception becomes playError, and if the event fires again,
     * showMap keeps the show callbacks from repeating.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (resourceMetrics != null) {
                resourceMetrics.onLoadSuccess();
            }

            if (cacheTimer != null) {
                cacheTimer.cancel();
                cacheTimer = null;
            }

            this.startTimer();
            this.playState = 11;
            ViewVisibility.hide(this.loadingLayout);
            this.doShowCallBackAndReport();
        } catch (Throwable e) {
            SdkLogger.error(TAG + "onPageFinished()异常: " + e);
            this.playError("onPageFinished 异常: " + e);
        }

    }

    /**
     * A null WebView or empty HTML goes straight to playError without loading anything.
     */
    @Override
    public void onWebViewReady() {
        try {
            if (this.mWebView == null) {
                this.playError("WebView 为空");
                return;
            }

            WebSettings settings = this.mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            this.mWebView.setHorizontalScrollBarEnabled(false);
            // -1 is WebSettings.LOAD_DEFAULT, the normal cache behaviour.
            settings.setCacheMode(-1);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setTextZoom(100);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            // With JavaScript enabled, these keep scripts in file-scheme pages from reading other
            // origins or other files.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            // The client is installed before the HTML load, so its page-finished and link handling
            // see the first load.
            this.mWebView.setWebViewClient(new SingleWebViewClient());
            if (TextUtils.isEmpty(this.webViewText)) {
                this.playError("HTML 内容为空");
                return;
            }

            SdkLogger.info(TAG + "开始加载WebView页面（单 Offer）");
            this.mWebView.loadDataWithBaseURL("", this.webViewText, "text/html", "UTF-8", "");
            // Page callbacks arrive later on the main thread, so this countdown exists before
            // onPageFinished calls startTimer.
            this.createCountDown((int) AdConfig.imageCountDownTime);
            // 启动缓存等待超时检测器
            cacheTimer = new CountDownTimer(AdConfig.cacheWaitMaxTime, 500L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 检查WebView是否已加载完成
                    try {
                        // 如果已经收到了 onPageFinished 回调，取消倒计时
                        if (playState == 11 && cacheTimer != null) {
                            cacheTimer.cancel();
                            cacheTimer = null;
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(TAG + "缓存等待倒计时异常: ", e);
                    }
                }

                @Override
                public void onFinish() {
                    if (playState == 10) {
                        playError("已达到缓存等待最大时长,还未开始播放,播放失败");
                    }
                }
            }.start();

        } catch (Throwable e) {
            playError("onWebViewReady()异常: " + e);
        }

    }


    /**
     * As a non-static inner class it reads the handler's ad, activity, click callback, metrics and
     * responseId directly.
     */
    public class SingleWebViewClient extends WebViewClient {

        private SingleWebViewClient() {
        }

        /**
         * Returning true stops the WebView from navigating, so the creative stays loaded; each
         * requested URL is logged and handed to AdViewHelper.openUrl with the bid's interaction
         * type.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            RedirectLogger.log(TAG + "页面重定向 : ", url);

            int clickType = AdViewHelper.getInteractionType(ad);

            AdViewHelper.openUrl(activity, url, adClickCallback, adChainMetrics, clickType, responseId);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error != null) {
                try {
                    int errorCode = error.getErrorCode();
                    // Concatenation turns a null description into the text "null", so the isEmpty
                    // checks below only catch an empty one.
                    String description = "" + error.getDescription();

                    // A -1 error whose description contains ERR_BLOCKED_BY_ORB is dropped without
                    // any report.
                    if (errorCode == -1 && !TextUtils.isEmpty(description) && description.contains("ERR_BLOCKED_BY_ORB")) {
                        return;
                    }
                    // Only main-frame failures are reported, as a render failure carrying the
                    // WebView error code; they do not call playError, so a page that never
                    // finishes is ended by the cache-wait timer.
                    if (request != null && request.isForMainFrame()) {
                        SdkLogger.error(TAG + "主页面加载失败: " + errorCode + " ,msg: " + (!TextUtils.isEmpty(description) ? description : ""));
                        if (resourceMetrics != null) {
                            AdError cause = AdError.create(errorCode, TextUtils.isEmpty(description) ? "主页面加载失败" : description);
                            resourceMetrics.onRenderFail(cause);
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + "onReceivedError()异常: ", e);
                }
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SingleImgCreativeHandler.this.onPageFinished(view, url);
        }
    }


    /**
     * Seeding both flags with false lets the first show and the first click each fire once;
     * calling it again with the same id resets both flags to false.
     */
    public void setAdData(String webViewText, AdData.BidResponse.SeatBid.Bid ad, String responseId, double price) {
        this.webViewText = webViewText;
        this.ad = ad;
        this.responseId = responseId;
        this.price = price;
        showMap.put(responseId, false);
        clickMap.put(responseId, false);
        ResponseStore.register(responseId, clickMap);
    }


    /**
     * Receives the same show, click, end and error callbacks as adListener; either or both may be
     * set.
     */
    BXTemplateAd.InteractionAdListener interactionAdListener;

    public void setInteractionListener(BXTemplateAd.InteractionAdListener listener) {
        this.interactionAdListener = listener;
    }

    public void setListener(BXTemplateAd.RewardAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * time shows the remaining seconds and becomes an OM obstruction; linearLayout is hidden when
     * the page finishes. Both may be null.
     */
    public void setViews(TextView time, LinearLayout linearLayout) {
        this.countDownTime = time;
        this.loadingLayout = linearLayout;
    }


    public void setWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }

    /**
     * Winning price from setAdData, passed to ImpressionReporter on show.
     */
    private double price;
    /**
     * Read by pause, resume and both timers; only onPageFinished (to 11) and the countdown's
     * onFinish (to 12) change it.
     */
    int playState = 10;//10表示还未开始播放  11表示已经开始播放  12表示播放完成

}
