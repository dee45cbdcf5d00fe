/*
 * Shows two HTML offers one after another in a single WebView, driven by a shared countdown and
 * two progress bars. onWebViewReady sets up the WebView and loads the first HTML. It also creates
 * a countdown of twice AdConfig.offerDuration, starts a 100 ms progress loop on the main looper,
 * and arms a cache-wait timer that fails playback if no page finishes in time. Each onPageFinished
 * cancels that timer, starts the countdown, sets playState to 11, and fires show callbacks,
 * per-offer impression reports and one OM-SDK session. The progress loop loads the second HTML
 * after one duration and ends playback after two, and the countdown's own finish also ends it;
 * pause and resume shift the shared start time so paused time does not count.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.util.CountDownTimerBase;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ResponseStore;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多 Offer 图片广告处理器
 * 在同一个 WebView 中依次展示两个 Offer 的 HTML 内容，第一个 Offer 播放完毕后自动切换到第二个
 * 所有 Offer 播放完毕后，通知回调显示关闭按钮
 * 倒计时设置为单个 Offer 时长的2倍；缓存等待超时仍未开始播放，判定为播放失败
 */
public class MultiImgCreativeHandler implements ImgCreativeHandler{

    /**
     * Prefix for every log and error-report message, and also used as the OM-SDK session label and
     * in the impression report label.
     */
    private static final String TAG = "MultiImgHandler->";

    private Context context;
    private Activity activity;
    private WebView mWebView;
    TextView countDownTime;
    private LinearLayout loadingLayout;
    private LinearLayout progressBarContainer;
    private ProgressBar progressBarLeft;
    private ProgressBar progressBarRight;

    private List<String> webViewTextLists;  // 多个 Offer 的 HTML 内容
    private int currentOfferIndex = 0;  // 当前播放的 Offer 索引

    ImgCreativeHandlerCallback callbacks;
    BXTemplateAd.RewardAdListener adListener;
    BXTemplateAd.InteractionAdListener interactionAdListener;
    private List<AdData.BidResponse.SeatBid.Bid> adLists;
    /**
     * Countdown for the whole two-offer run. It is created in createCountDown, started on each
     * page finish, and set back to null by stopCountDown, so a null value means no countdown is
     * running.
     */
    private CountDownTimerBase myTimer;
    private String responseId;
    private AdClickCallback adClickCallback;
    private AdChainMetrics adChainMetrics;
    private AdTracker resourceMetrics;
    /**
     * Cache-wait timer armed in onWebViewReady. It is cleared to null once cancelled, by a page
     * finish, by its own tick once playState is 11, or by onActivityDestroy.
     */
    private CountDownTimer cacheTimer;
    /**
     * Latches the first playError call so the error report, listener callbacks and finishActivity
     * run at most once even if several failure paths fire.
     */
    private volatile boolean hasErrorOccurred = false;
    /**
     * Keyed by responseId; false until the first offer's show callbacks have fired, after which it
     * stays true so they never repeat.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();
    /**
     * Keyed by responseId and registered with ResponseStore; false means the next WebView click
     * may still fire onAdClick, and switchToSecondOffer sets it back to false.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();

    /**
     * Main-looper handler that carries the progress task; onActivityDestroy clears all its
     * messages and sets it to null.
     */
    private Handler handler;
    /**
     * The single progress Runnable currently posted, or null when no progress loop is running;
     * stopProgressUpdate removes it before any new one is posted.
     */
    private Runnable progressUpdateTask;
    // 每个 Offer 的上报状态追踪
    private Map<Integer, Boolean> offerReportedMap = new ConcurrentHashMap<>();

    // 第一个offer的开始时间，两个offer的进度都以此为起点计算；恢复播放时顺延暂停的时长
    private long firstOfferStartTime = 0;
    // 暂停的时刻，0 表示未暂停
    private long pausedAt = 0;

    // 播放状态：10 未开始，11 播放中，12/13 已停止
    int playState = 10;
    /**
     * Also used as the minimum number of HTML entries needed before switchToSecondOffer will load
     * index 1.
     */
    private static final int MAX_OFFER_COUNT = 2;
    private OmSession omSession;
    /**
     * Set once an OM-SDK session has been created and started; reset by onWebViewReady and
     * onActivityDestroy, though reportOmSdk also refuses while omSession is non-null.
     */
    private volatile boolean isOmSdkReported = false;



    /**
     * Binding the Handler to the main looper means the progress task runs on the UI thread, where
     * it sets ProgressBar values and may call loadDataWithBaseURL on the WebView.
     */
    public MultiImgCreativeHandler(Context context, Activity activity, ImgCreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        this.handler = new Handler(Looper.getMainLooper());
    }


    public void setListener(BXTemplateAd.RewardAdListener listener) {
        this.adListener = listener;
    }

    /**
     * 设置插全屏图片广告回调
     *
     * @param listener InteractionAdListener 回调接口
     */
    public void setInteractionListener(BXTemplateAd.InteractionAdListener listener) {
        this.interactionAdListener = listener;
    }

    public void setAdClickCallback(AdClickCallback callback) {
        this.adClickCallback = callback;
    }

    /**
     * 设置广告数据：多个 Offer 的 HTML 内容、对应的 Bid 列表及 responseId
     */
    public void setAdData(List<String> webViewTextLists, List<AdData.BidResponse.SeatBid.Bid> adLists,
            String responseId) {
        // The list is kept as passed: index 0 is the first offer's HTML and index 1 the second.
        // adLists is indexed the same way by getCurrentAd and the impression report.
        this.webViewTextLists = webViewTextLists;
        this.adLists = adLists;
        this.responseId = responseId;
        // Both maps start at false for this responseId; doShowCallBackAndReport and onWebViewClick
        // only act while the entry exists and is false.
        showMap.put(responseId, false);
        clickMap.put(responseId, false);
        ResponseStore.register(responseId, clickMap);
    }

    public void setViews(TextView countDownTime, LinearLayout loadingLayout, LinearLayout progressBarContainer,
            ProgressBar progressBarLeft, ProgressBar progressBarRight) {
        this.countDownTime = countDownTime;
        this.loadingLayout = loadingLayout;
        this.progressBarContainer = progressBarContainer;
        this.progressBarLeft = progressBarLeft;
        this.progressBarRight = progressBarRight;
    }

    public void setWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public void pausePlay() {
        try {
            // Only a playing ad (state 11) is paused; before the first page finishes or after
            // playback ends this is a no-op.
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.pause();
                }
                // 暂停进度条更新
                stopProgressUpdate();
                // Only the first pause is recorded, so a second pause without a resume does not
                // move the mark and the later resume shifts the start by the full paused span.
                if (pausedAt == 0) pausedAt = System.currentTimeMillis();
            }

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "pausePlay()异常: ", e);
        }
    }

    public void resumePlay() {
        try {
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.resume();
                }
                // 恢复进度条更新，暂停的时长不计入 Offer 的播放时间
                if (pausedAt > 0) firstOfferStartTime += System.currentTimeMillis() - pausedAt;
                // Clearing the mark lets the next pause record a fresh time. The shift above
                // means, for example, that a 2000 ms pause at 3000 ms in resumes still at 3000 ms
                // elapsed.
                pausedAt = 0;
                // Restarting the loop re-reads elapsed from the shifted start, so the bars and the
                // offer switch carry on where they stopped.
                startProgressUpdate();

            }

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "resumePlay()异常: ", e);
        }
    }

    /**
     * 启动进度条更新
     * 每100ms更新一次进度条
     */
    private void startProgressUpdate() {
        try {
            // Removing any earlier task first keeps at most one progress loop posted, so calling
            // this on every resume never doubles the update rate.
            stopProgressUpdate();
            progressUpdateTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Ended states stop the loop at its next tick without rescheduling, even
                        // if removeCallbacks was not reached.
                        if (playState == 12 || playState == 13) {
                            return;
                        }

                        long currentTime = System.currentTimeMillis();
                        // Elapsed time is measured from the first offer's start for both offers,
                        // as wall-clock time minus any pauses folded into firstOfferStartTime. It
                        // starts when the first HTML is handed to the WebView, not when the page
                        // finishes.
                        long elapsed = currentTime - firstOfferStartTime;

                        // 更新进度条：根据当前 Offer 索引更新对应的进度条
                        if (currentOfferIndex == 0) {
                            // 第一个offer，更新左侧进度条（从0到100%）
                            long currentOfferDuration = AdConfig.offerDuration;
                            // Integer percentage of one offer duration, capped at 100 below. With
                            // offerDuration 5000 ms and elapsed 2500 ms this gives 2500*100/5000 =
                            // 50. AdConfig.offerDuration must be non-zero here or the division
                            // throws; that exception is caught and reported, and no later tick is
                            // posted.
                            int progress = (int) (elapsed * 100 / currentOfferDuration);
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(Math.min(progress, 100));
                            }
                            // 第二个进度条保持0
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(0);
                            }

                            // 第一个offer超时，切换到第二个offer
                            if (elapsed >= currentOfferDuration) {
                                // Fires on the first tick at or past one duration. After a
                                // successful switch currentOfferIndex is 1 and the next tick takes
                                // the branch below. If the second HTML is missing, the index stays
                                // 0 and every later tick tries again.
                                switchToSecondOffer();
                            }
                        } else if (currentOfferIndex == 1) {
                            // 第二个offer，左侧进度条已完成（100%），右侧进度条从0到100%
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(100);
                            }
                            // 右侧进度条：根据第二个offer的播放时长计算（从0到100%）
                            long currentOfferDuration = AdConfig.offerDuration;
                            // Time spent on the second offer is whatever is past the first
                            // duration. With offerDuration 5000 ms and elapsed 6000 ms,
                            // offer2Elapsed is 1000 and the right bar shows 1000*100/5000 = 20.
                            long offer2Elapsed = elapsed - currentOfferDuration;
                            int rightProgress = (int) (offer2Elapsed * 100 / currentOfferDuration);
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(Math.min(rightProgress, 100));
                            }

                            // 第二个offer超时，所有offer播放完毕
                            if (offer2Elapsed >= currentOfferDuration) {
                                // Reached at twice the duration of pause-adjusted elapsed time. It
                                // sets playState to 12, so the reschedule check below stops the
                                // loop.
                                onAllOffersFinished();
                            }
                        }

                        // 继续下一次更新
                        if (handler != null && playState != 12 && playState != 13) {
                            // Re-posts the same Runnable, giving roughly 100 ms between ticks
                            // while playback has not ended.
                            handler.postDelayed(this, 100);
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(TAG + "进度条更新异常: ", e);
                    }
                }
            };
            // The first tick runs as soon as the main looper reaches it, not after a 100 ms delay.
            handler.post(progressUpdateTask);
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "启动进度条更新异常: ", e);
        }
    }

    /**
     * 启动计时
     */
    private void startTimer() {
        try {
            if (myTimer != null) {
                // CountDownTimerBase.start is used here only on a non-null timer; onPageFinished
                // calls this for every page, including the second offer's.
                myTimer.start();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "startTimer()异常: ", e);
        }
    }

    /**
     * 创建倒计时
     * @param millis 倒计时时长（毫秒）
     */
    @Override
    public void createCountDown(int millis) {
        try {
            if (myTimer != null) {
                // Any earlier countdown is stopped before it is replaced, so an old timer cannot
                // later call onTick or onFinish on this handler.
                myTimer.stop();
            }
            // The wrapper holds this handler weakly; millis is the full run, which onWebViewReady
            // sets to twice the offer duration.
            myTimer = new CountDownTimerWrapper(millis, this);
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "createCountDown()异常: ", e);
        }
    }

    /**
     * 停止进度条更新
     */
    private void stopProgressUpdate() {
        try {
            if (handler != null && progressUpdateTask != null) {
                // The task field is cleared so the null check above marks the loop as stopped; a
                // later startProgressUpdate builds a fresh Runnable.
                handler.removeCallbacks(progressUpdateTask);
                progressUpdateTask = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "停止进度条更新异常: ", e);
        }
    }

    /**
     * 设置指标和广告链监控实例
     */
    public void setMetricsAdChain(AdChainMetrics adChainMetrics, AdTracker resourceMetrics) {
        this.adChainMetrics = adChainMetrics;
        this.resourceMetrics = resourceMetrics;
    }

    /**
     * 播放错误处理
     */
    public void playError(String message) {
        try {
            // Only the first error is handled; later calls return at once, even if the first call
            // failed part way through.
            if (hasErrorOccurred) {
                return;
            }
            hasErrorOccurred = true;

            SdkLogger.error(TAG + message);

            if (adChainMetrics != null) {
                // The error is reported to the ad chain with AD_SHOW_FAILED and this handler's tag
                // plus the given message.
                AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, TAG + message);
                adChainMetrics.reportError(error);
            }

            if (adListener != null) {
                try {
                    // Each listener call has its own try so a throwing rewarded listener still
                    // lets the interaction listener and finishActivity run.
                    adListener.onVideoError();
                } catch (Throwable tt) {
                    SdkLogger.error(TAG + "onVideoError 回调异常: " + tt);
                }
            }
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable tt) {
                    SdkLogger.error(TAG + "interactionAdListener.onVideoError 回调异常: " + tt);
                }
            }

            // 调用回调，结束Activity
            if (callbacks != null) {
                // Failure always ends with the host asked to finish the Activity, on this path and
                // in the catch below.
                callbacks.finishActivity();
            }
        } catch (Throwable t) {
            // The catch repeats the listener and finish calls, so a failure in the logging or
            // metrics steps above still notifies the host.
            SdkLogger.error(TAG + "playError()出现异常: " + t + " ,msg: " + message);
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable tt) {
                    ErrorReporter.report(TAG + "异常情况下 onVideoError 回调异常: ", tt);
                }
            }
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onVideoError();
                } catch (Throwable tt) {
                    ErrorReporter.report(TAG + "异常情况下 interactionAdListener.onVideoError 回调异常: ", tt);
                }
            }

            // 调用回调，结束Activity
            if (callbacks != null) {
                callbacks.finishActivity();
            }
        }
    }

    /**
     * 切换到第二个 Offer
     * 直接切换，不需要loadingLayout遮盖
     */
    private void switchToSecondOffer() {
        try {
            // Guards against running twice, because the progress loop calls this on every tick
            // once elapsed is at or past one duration.
            if (currentOfferIndex != 0) {
                return; // 已经切换过了
            }

            // Fewer than two HTML entries, or an empty second entry, leaves the first offer on
            // screen with currentOfferIndex still 0.
            if (webViewTextLists == null || webViewTextLists.size() < MAX_OFFER_COUNT) {
                SdkLogger.error(TAG + "第二个 Offer 的 HTML 内容不存在");
                return;
            }

            String htmlContent = webViewTextLists.get(1);
            if (TextUtils.isEmpty(htmlContent)) {
                SdkLogger.error(TAG + "第二个 Offer 的 HTML 内容为空");
                return;
            }

            SdkLogger.info(TAG + "切换到第二个 Offer");
            // The index changes before the new page loads, so the onPageFinished fired by that
            // load reports the second offer's impression and skips the first offer's show
            // callbacks.
            currentOfferIndex = 1;
            
            // 重置第二个offer的点击状态映射，确保第二个offer的点击事件能正常触发
            // 由于第一个和第二个offer使用同一个responseId，需要重置状态
            if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                // Setting the entry back to false lets one more onAdClick fire for the second
                // offer, since both offers share this responseId key.
                clickMap.put(responseId, false);
            }

            // 左侧进度条置满（开始第二个 Offer）
            if (progressBarLeft != null) {
                progressBarLeft.setProgress(100);
            }

            // 直接切换WebView内容，不需要loadingLayout遮盖
            if (mWebView != null) {
                // The second offer replaces the first in the same WebView with an empty base URL;
                // its page finish calls onPageFinished and doShowCallBackAndReport again.
                mWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "切换到第二个 Offer 异常: ", e);
        }
    }

    /**
     * 所有 Offer 播放完毕
     */
    private void onAllOffersFinished() {
        try {
            SdkLogger.info(TAG + "所有 Offer 播放完成");

            // Marking playback as ended stops the progress loop and blocks the pause and resume
            // handling, which only act in state 11.
            playState = 12;

            // 进度条完成
            if (progressBarRight != null) {
                progressBarRight.setProgress(100);
            }

            stopProgressUpdate();
            // Stopping the countdown here keeps its own onFinish from repeating onTimeOver and
            // onAdVideoEnd; the countdown's onFinish in turn stops the progress loop.
            stopCountDown();
            ViewVisibility.hide(countDownTime);

            // 通知回调，触发关闭按钮显示
            if (callbacks != null) {
                // The host decides what onTimeOver does; this handler does not finish the Activity
                // here.
                callbacks.onTimeOver();
            }

            // 调用广告回调
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable t) {
                    SdkLogger.error(TAG + "onAdVideoEnd 回调异常: " + t);
                }
            }
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onAdVideoEnd();
                } catch (Throwable t) {
                    SdkLogger.error(TAG + "interactionAdListener.onAdVideoEnd 回调异常: " + t);
                }
            }

            // 注意：不在这里自动关闭 Activity，让用户手动关闭
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "所有 Offer 播放完成处理异常: ", e);
            // 异常处理中也触发回调
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable t) {
                    ErrorReporter.report(TAG + "异常情况下 onAdVideoEnd 回调异常: ", t);
                }
            }
            if (interactionAdListener != null) {
                try {
                    interactionAdListener.onAdVideoEnd();
                } catch (Throwable t) {
                    ErrorReporter.report(TAG + "异常情况下 interactionAdListener.onAdVideoEnd 回调异常: ", t);
                }
            }
        }
    }

    // WebViewClient 实现
    public class MultiWebViewClient extends WebViewClient {
        /**
         * The private constructor means only this handler creates the client, which onWebViewReady
         * does for each setup.
         */
        private MultiWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 捕获页面内跳转/按钮点击等
            RedirectLogger.log(TAG + "页面重定向 : " , url);
            // The interaction type comes from the offer currently shown, falling back to the first
            // bid as getCurrentAd does.
            int type  = AdViewHelper.getInteractionType(MultiImgCreativeHandler.this.getCurrentAd());
            // Every navigation is handed to AdViewHelper.openUrl with this responseId, and
            // returning true keeps the WebView itself from loading the URL.
            AdViewHelper.openUrl(activity, url, adClickCallback, adChainMetrics, type, responseId);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 捕获错误（主页面加载失败或其它子资源错误）
            if (error != null) {
                try {
                    int code = error.getErrorCode();
                    // Concatenating onto an empty string gives a String even when getDescription
                    // returns null.
                    String desc = "" + error.getDescription();
                    // An error with code -1 whose description contains ERR_BLOCKED_BY_ORB is
                    // dropped before any logging or render-failure report.
                    if (code == -1 && !TextUtils.isEmpty(desc) && desc.contains("ERR_BLOCKED_BY_ORB")) {
                        // 忽略 ORB 误报，不中断WebView生命周期
                        return;
                    }
                    // Only main-frame failures reach resourceMetrics as a render failure;
                    // sub-resource errors are ignored, and neither case calls playError or ends
                    // playback.
                    if (request != null && request.isForMainFrame()) {
                        SdkLogger.error(TAG + "主页面加载失败: " + code + " ,msg: " + desc);
                        if (resourceMetrics != null) {
                            // The WebView error code becomes the AdError code, with a fixed
                            // message when the description is empty.
                            AdError adError = AdError.create(code, TextUtils.isEmpty(desc) ? "主页面加载失败" : desc);
                            resourceMetrics.onRenderFail(adError);
                        }
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(TAG + "onReceivedError()异常: ", t);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Delegates to the handler so both pages, first and second offer, go through the same
            // finish logic.
            MultiImgCreativeHandler.this.onPageFinished(view, url);
        }
    }

    @Override
    public void onWebViewReady() {
        try {
            if (mWebView == null) {
                // Without a WebView nothing can be shown, so the run fails at once.
                playError("WebView 为空");
                return;
            }

            // 每次页面重新加载，重置OM-SDK上报标记并清空上报映射
            isOmSdkReported = false;
            if (offerReportedMap != null) {
                offerReportedMap.clear();
            }

            // 停止之前的加载
            if (mWebView != null) {
                // Any load already in progress is stopped before the first offer's HTML is loaded.
                mWebView.stopLoading();
            }

            // 配置 WebView
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mWebView.setHorizontalScrollBarEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setTextZoom(100);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            // A new client is installed each setup, so URL clicks, errors and page finishes come
            // back through this handler.
            mWebView.setWebViewClient(new MultiWebViewClient());

            // 显示进度条容器
            if (progressBarContainer != null) {
                // The two progress bars are shown before loading begins, so they are visible while
                // the page loads.
                ViewVisibility.show(progressBarContainer);
            }

            // 加载第一个 Offer
            String htmlContent = webViewTextLists != null && !webViewTextLists.isEmpty() 
                ? webViewTextLists.get(0) : "";
            if (TextUtils.isEmpty(htmlContent)) {
                playError("第一个 Offer 的 HTML 内容为空");
                return;
            }

            SdkLogger.info(TAG + "开始加载WebView页面（多 Offer）");
            mWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");

            // 初始化计时起点
            firstOfferStartTime = System.currentTimeMillis();

            // 创建倒计时：总播放时长 = 2个offer的总时长
            createCountDown((int) (AdConfig.offerDuration * 2));

            // 启动进度条更新
            startProgressUpdate();

            // 启动缓存等待倒计时
            // 当 WebView 加载完成时，会取消此倒计时
            cacheTimer = new CountDownTimer(AdConfig.cacheWaitMaxTime, 500L) {
                // 每隔500毫秒回调一次
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // 如果已经开始播放，停止缓存等待倒计时
                        if (playState == 11 && cacheTimer != null) {
                            // The tick only cancels the timer once playState is 11; before that it
                            // does nothing.
                            cacheTimer.cancel();
                            cacheTimer = null;
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(TAG + "缓存等待倒计时异常: ", e);
                    }
                }

                // 最终倒计时结束后，将会回调此方法
                @Override
                public void onFinish() {
                    // Only a run still in state 10 is failed; if a page finished, playState is
                    // already 11 or later and this is a no-op.
                    if (playState == 10) {
                        playError("已达到缓存等待最大时长,还未开始播放,播放失败");
                    }
                }
            }.start();

        } catch (Throwable e) {
            // Any exception during setup is treated as a playback failure and ends the Activity
            // via playError.
            playError("onWebViewReady()异常: " + e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            // 页面加载完成，取消缓存等待倒计时
            if (cacheTimer != null) {
                // Cancelling first stops the cache-wait timer from failing a run whose page has
                // now loaded.
                cacheTimer.cancel();
                cacheTimer = null;
            }

            // 启动主倒计时
            startTimer();

            // 设置播放状态
            playState = 11;

            // 隐藏加载页面
            ViewVisibility.hide(loadingLayout);

            // 页面加载完成后回调并上报曝光
            doShowCallBackAndReport();

        } catch (Throwable t) {
            SdkLogger.error(TAG + "onPageFinished()异常: " +t);
            // Any exception here, including from the report helpers, fails the run through
            // playError.
            playError("onPageFinished 异常: " + t);
        }
    }

    @Override
    public void onActivityPause() {
        try {
            // 暂停计时和进度条
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.pause();
                }
                stopProgressUpdate();
                if (pausedAt == 0) pausedAt = System.currentTimeMillis();

            }
            if (callbacks != null) {
                // The host is told to pause even when playState is not 11.
                callbacks.pausePlay();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityPause()异常: ", e);
        }
    }

    @Override
    public void onActivityResume() {
        try {
            // 恢复计时和进度条
            if (playState == 11) {
                if (myTimer != null) {
                    myTimer.resume();
                }
                // 恢复进度条更新，暂停的时长不计入 Offer 的播放时间
                if (pausedAt > 0) firstOfferStartTime += System.currentTimeMillis() - pausedAt;
                pausedAt = 0;
                startProgressUpdate();

            }
            if (callbacks != null) {
                // The host is told to resume regardless of playState.
                callbacks.resumePlay();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityResume()异常: ", e);
        }
    }

    @Override
    public void onActivityDestroy() {
        try {
            stopCountDown();
            stopProgressUpdate();

            // 停止缓存等待倒计时
            if (cacheTimer != null) {
                cacheTimer.cancel();
                cacheTimer = null;
            }

            if (handler != null) {
                // Clears all pending messages, not just the progress task. The handler is set to
                // null, so any later progress scheduling reaches a null handler and is caught.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // 清理上报映射
            if (offerReportedMap != null) {
                offerReportedMap.clear();
            }

            // 清理点击和展示记录
            if (!TextUtils.isEmpty(responseId)) {
                // Removing this responseId from both maps and from ResponseStore means later
                // clicks and show checks find no key and fire nothing.
                if (clickMap != null) {
                    clickMap.remove(responseId);
                }
                if (showMap != null) {
                    showMap.remove(responseId);
                }
                ResponseStore.remove(responseId);
                // An empty responseId marks the run as torn down for the emptiness checks
                // elsewhere in this handler.
                responseId = "";
            }

            // 重置OM-SDK上报标记
            isOmSdkReported = false;
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityDestroy()异常: ", e);
        }
    }

    @Override
    public void stopCountDown() {
        try {
            if (myTimer != null) {
                // The timer is set to null so pausing, resuming and starting become no-ops until
                // createCountDown builds a new one.
                myTimer.stop();
                myTimer = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "stopCountDown()异常: ", e);
        }
    }

    @Override
    public boolean onCloseClick() {
        // Always returns false.
        return false;
    }

    /**
     * WebView 点击处理
     */
    @Override
    public void onWebViewClick() {
        try {
            // 由于当前页面是多个 Offer 共用同一个 webview，所以在点击时，需要判断当前 Offer 索引
            SdkLogger.error(TAG + "触发点击,当前Offer索引 = " + currentOfferIndex + ", responseId = " + responseId);
            
            // 记录点击状态：标记为已点击
            if (adChainMetrics != null) {
                // The ad chain gets a click report on every click, unlike the listener callbacks
                // below, which are gated.
                adChainMetrics.reportClick(true);
            }
            
            // 多个offer共用同一个responseId，需要确保点击事件只触发一次
            // 在 switchToSecondOffer() 中已经重置了 clickMap，所以这里可以安全地触发
            if (clickMap != null && clickMap.containsKey(responseId) && !clickMap.get(responseId)) {
                clickMap.put(responseId, true);
                if (adListener != null) {
                    try {
                        adListener.onAdClick();
                    } catch (Throwable t) {
                        SdkLogger.error(TAG + "onAdClick 回调异常: " + t);
                    }
                }
                if (interactionAdListener != null) {
                    try {
                        interactionAdListener.onAdClick();
                    } catch (Throwable t) {
                        SdkLogger.error(TAG + "interactionAdListener.onAdClick 回调异常: " + t);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(TAG + "WebView 点击事件异常: ", t);
        }
    }

    /**
     * 获取 OM-SDK Session
     */
    public OmSession getOmSession() {
        return omSession;
    }

    /**
     * 获取当前 Offer 的 Bid 信息
     */
    public AdData.BidResponse.SeatBid.Bid getCurrentAd() {
        // Returns the bid matching the visible offer. For example, with one bid and
        // currentOfferIndex 1 it falls back to index 0, and with no bids it returns null.
        if (adLists != null && adLists.size() > currentOfferIndex) {
            return adLists.get(currentOfferIndex);
        }
        // 如果 currentOfferIndex 超出范围，返回第一个
        if (adLists != null && !adLists.isEmpty()) {
            return adLists.get(0);
        }
        return null;
    }

    /**
     * 上报OM-SDK
     */
    private void reportOmSdk() {
        // 检查是否已上报，确保只上报一次
        if (isOmSdkReported || omSession != null) {
            if (isOmSdkReported) {
                SdkLogger.warn(TAG + "OM-SDK 已上报，跳过重复上报");
            }
            return;
        }
        
        if (mWebView != null) {
            try {
                // 获取第一个 bid 作为 OM-SDK 时使用
                AdData.BidResponse.SeatBid.Bid firstBid = adLists != null && !adLists.isEmpty() ? adLists.get(0) : null;
                omSession = OmSessionFactory.createSession(context, mWebView, firstBid, TAG);
                if (omSession != null) {
                    isOmSdkReported = true;
                    // 添加倒计时按钮为友好遮挡物
                    if (countDownTime != null) {
                        // The countdown text view is registered as a friendly obstruction with
                        // purpose CLOSE_AD, so it is not counted as hiding the ad.
                        omSession.addFriendlyObstruction(countDownTime,
                                FriendlyObstructionPurpose.CLOSE_AD,
                                "RewardSkipButton");
                    }
                    omSession.startSession();
                    // 只在第一个 offer 曝光时触发 impression
                    if (currentOfferIndex == 0) {
                        // The OM-SDK impression is sent only when the session starts on the first
                        // offer.
                        omSession.reportImpression();
                    }
                }
            } catch (Exception e) {
                // Only Exception is caught here, and a failure leaves isOmSdkReported false.
                SdkLogger.warn(TAG + "reportOmSdk 异常 " + e.getMessage());
            }
        }
    }

    /**
     * 曝光回调及上报
     * 每个 offer 页面加载完成时调用
     */
    private void doShowCallBackAndReport() {
        // 根据当前 Offer 索引判断是否需要上报展示事件
        if (currentOfferIndex == 0) {
            // 第一个 offer，需要回调和上报展示事件
            if (showMap != null && showMap.containsKey(responseId) && !showMap.get(responseId)) {
                // The entry is marked before callbacks run, so a throwing listener cannot cause a
                // second round of show callbacks.
                showMap.put(responseId, true);

                // With at least one listener the show is reported to metrics and listeners. With
                // none, the ad chain gets an AD_SHOW_FAILED error instead, and the show is still
                // marked as done.
                if (adListener != null || interactionAdListener != null) {
                    // 通知开始统计真实阅读时长
                    if (adChainMetrics != null) {
                        adChainMetrics.reportShow();
                    }

                    if (adListener != null) {
                        try {
                            adListener.onAdShow();
                            // onAdShow and onAdVideoStart share one try, so if onAdShow throws,
                            // onAdVideoStart is skipped for that listener.
                            adListener.onAdVideoStart();
                        } catch (Throwable t) {
                            ErrorReporter.report(TAG + "onAdShow 回调异常: ", t);
                        }
                    }
                    if (interactionAdListener != null) {
                        try {
                            interactionAdListener.onAdShow();
                            interactionAdListener.onAdVideoStart();
                        } catch (Throwable t) {
                            ErrorReporter.report(TAG + "interactionAdListener.onAdShow 回调异常: ", t);
                        }
                    }

                    if (resourceMetrics != null) {
                        resourceMetrics.reportShow();
                    }
                } else if (adChainMetrics != null) {
                    AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, TAG + "所有 listener 为空，无法回调开发者");
                    adChainMetrics.reportError(error);
                }
            }
        }
        
        // 无论哪个offer，都进行上报
        // 使用 offerReportedMap 确保每个offer只上报一次
        if (adLists != null && adLists.size() > currentOfferIndex) {
            // 检查当前offer是否已经上报过impression
            boolean alreadyReported = offerReportedMap != null
                && offerReportedMap.containsKey(currentOfferIndex)
                && offerReportedMap.get(currentOfferIndex);

            if (!alreadyReported) {
                // 只有未上报过的offer才上报
                AdData.BidResponse.SeatBid.Bid currentBid = adLists.get(currentOfferIndex);
                if (currentBid != null) {
                    String offerLabel = currentOfferIndex == 0 ? "第一个Offer" : "第二个Offer";
                    // Sends the bid's price and burl, labelled by which offer is showing, through
                    // ImpressionReporter.
                    ImpressionReporter.report(
                        currentBid.getPrice(),
                        currentBid.getBurl(),
                        TAG + "三方-" + offerLabel
                    );
                    // 标记为已上报
                    if (offerReportedMap != null) {
                        // The mark is set only when a bid was present and reported, so a null bid
                        // leaves the index unmarked.
                        offerReportedMap.put(currentOfferIndex, true);
                    }
                }
            } else {
                SdkLogger.warn(TAG + "当前Offer(" + currentOfferIndex + ")的曝光事件已上报，跳过重复上报");
            }
        }
        
        // OM-SDK 在 impression 上报之后调用，内部保证只上报一次
        reportOmSdk();
    }

    /**
     * 总播放时长倒计时，弱引用持有处理器
     */
    public static class CountDownTimerWrapper extends CountDownTimerBase {
        /**
         * The weak reference lets the handler be collected while the timer is still pending; each
         * callback returns early if it is gone.
         */
        private final WeakReference<MultiImgCreativeHandler> handlerRef;

        @Override
        public void onFinish() {
            MultiImgCreativeHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            try {
                SdkLogger.info(TAG + "多 Offer 图片播放完成");
                // Sets the ended state directly on the handler, mirroring onAllOffersFinished for
                // the case where the countdown finishes first.
                handler.playState = 12;
                ViewVisibility.hide(handler.countDownTime);

                // 通知回调，触发关闭按钮显示
                if (handler.callbacks != null) {
                    handler.callbacks.onTimeOver();
                }

                // Stopping the countdown and the progress loop here keeps onAllOffersFinished from
                // firing a second onTimeOver and onAdVideoEnd.
                handler.stopCountDown();
                handler.stopProgressUpdate();

                if (handler.adListener != null) {
                    try {
                        handler.adListener.onAdVideoEnd();
                    } catch (Throwable t) {
                        SdkLogger.error(TAG + "CountDownTimer onAdVideoEnd 回调异常: " + t);
                    }
                }
                if (handler.interactionAdListener != null) {
                    try {
                        handler.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable t) {
                        SdkLogger.error(TAG + "CountDownTimer interactionAdListener.onAdVideoEnd 回调异常: " + t);
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(TAG + "多 Offer 图片播放完成处理异常: ", e);
                // 异常处理中也触发回调
                if (handler.adListener != null) {
                    try {
                        handler.adListener.onAdVideoEnd();
                    } catch (Throwable t) {
                        ErrorReporter.report(TAG + "异常情况下 onAdVideoEnd 回调异常: ", t);
                    }
                }
                if (handler.interactionAdListener != null) {
                    try {
                        handler.interactionAdListener.onAdVideoEnd();
                    } catch (Throwable t) {
                        ErrorReporter.report(TAG + "异常情况下 interactionAdListener.onAdVideoEnd 回调异常: ", t);
                    }
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            MultiImgCreativeHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            try {
                // 显示剩余秒数
                if (handler.countDownTime != null) {
                    // Shows whole seconds left using integer division, for example 9800 ms shows
                    // as 9s and 999 ms as 0s.
                    handler.countDownTime.setText(millisUntilFinished / 1000 + "s");
                }
            } catch (Throwable e) {
                ErrorReporter.report(TAG + "倒计时设置文本异常: ", e);
            }
        }

        public CountDownTimerWrapper(int millis, MultiImgCreativeHandler handler) {
            // The full millisecond length goes to CountDownTimerBase; the handler is kept only
            // through the weak reference.
            super(millis);
            handlerRef = new WeakReference<>(handler);
        }
    }

}
