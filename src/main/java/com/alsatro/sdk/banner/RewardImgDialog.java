/*
 * Shows image ad creatives full screen in a dialog, using a multi-offer handler when there are two
 * or more bids and a single-offer handler otherwise. The constructor stores the ad data in static
 * fields, and onCreate then runs initView, initData and initEvent in that order. Those steps
 * inflate the layout, build the ViewabilityTracker and handler from the bound views, and wire the
 * close button, WebView touches and logo clicks. Each handler reports back through a callback that
 * reveals the close button or closes the dialog. Every close and error path ends in dismiss, which
 * releases the handler, the OM session, the tracker and the WebView.
 */
package com.alsatro.sdk.banner;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.image.ImgCreativeHandlerCallback;
import com.alsatro.sdk.ads.ui.creative.image.MultiImgCreativeHandler;
import com.alsatro.sdk.ads.ui.creative.image.SingleImgCreativeHandler;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.base.BaseDialog;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ViewabilityTracker;
import com.alsatro.sdk.helper.WebViewHelper;

import java.util.List;

/**
 * Each construction overwrites the static ad fields, so onCreate and handler creation read
 * whatever the latest constructor stored.
 */
public class RewardImgDialog extends BaseDialog {

    /**
     * Prefix prepended to every log line, error report and metrics error message from this class.
     */
    public final String logTag = "插屏图片->";
    public Activity activity;

    /**
     * Static and assigned only by the constructor; onCreate aborts with showError when this or
     * bids is null.
     */
    public static List<String> imageUrls;
    public static List<AdData.BidResponse.SeatBid.Bid> bids;
    public static String slotId = "";
    /**
     * This dialog's own listener, unlike the static ad fields. Cleared in dismiss, so close and
     * error paths that run afterwards skip its callbacks.
     */
    public BXTemplateAd.InteractionAdListener adListener;
    /**
     * Set in initData; every dispatch checks it first and otherwise falls back to singleHandler.
     */
    public boolean multiOffer = false;

    public LinearLayout loadingContainer;
    public MultiImgCreativeHandler multiHandler;
    public SingleImgCreativeHandler singleHandler;

    // 广告播放容器布局
    public View rootView;
    // 倒计时
    public TextView timeText;
    // 关闭按钮
    public ImageView closeButton;
    // WebView
    public WebView webView;
    public TextView logoText;
    public LinearLayout progressContainer;
    public ProgressBar progressBar1;
    public ProgressBar progressBar2;
    public ViewabilityTracker viewabilityTracker;
    /**
     * Guards showError so that only the first error reports metrics, fires onVideoError and closes
     * the dialog.
     */
    public volatile boolean errorShown = false;

    public AdChainMetrics metrics;
    public AdTracker metricsChain;
    /**
     * Keeps the exposure report to once per show; reportAdViewAppear sets it and dismiss clears
     * it.
     */
    public boolean viewReported;



    public RewardImgDialog(Activity activity, List<String> imageUrls, List<AdData.BidResponse.SeatBid.Bid> bids, String slotId, BXTemplateAd.InteractionAdListener adListener) {
        super(activity);
        this.activity = activity;
        RewardImgDialog.imageUrls = imageUrls;
        RewardImgDialog.bids = bids;
        RewardImgDialog.slotId = slotId;
        this.adListener = adListener;
    }


    @Override
    public void dismiss() {
        // The dialog is dismissed before cleanup runs, so it still closes if a later cleanup step
        // throws inside the try block.
        super.dismiss();
        try {
            // Chooses the handler by the same rule as every other dispatch, so only the active one
            // is destroyed.
            if (multiOffer && multiHandler != null) {
                multiHandler.onActivityDestroy();
            } else if (singleHandler != null) {
                singleHandler.onActivityDestroy();
            }
            viewReported = false;
            // The OM session is read from the handler after onActivityDestroy and then finished
            // through the factory.
            OmSession omSession = null;
            if (multiOffer && multiHandler != null) {
                omSession = multiHandler.getOmSession();
            } else if (singleHandler != null) {
                omSession = singleHandler.getOmSession();
            }
            if (omSession != null) {
                OmSessionFactory.finishSession(omSession);
            }
            if (viewabilityTracker != null) {
                viewabilityTracker.release();
                viewabilityTracker = null;
            }
            adListener = null;
            if (webView != null) {
                // Nulls the field before destroying the view, so WebStopListener.onStop returns
                // early and a second dismiss skips this block.
                WebView retainedWebView = webView;
                webView = null;
                AdData.BidResponse.SeatBid.Bid bid = null;
                if (bids != null && !bids.isEmpty()) {
                    bid = bids.get(0);
                }
                // The delay is 2000 ms only when the first bid's API list contains the OMID_1
                // number; otherwise 0 is passed.
                int destroyDelayMs = 0;
                if (bid != null && bid.getApiValueList().contains(AdData.APIFramework.OMID_1.getNumber())) {
                    destroyDelayMs = 2000;
                }
                WebViewHelper.releaseDelayed(retainedWebView, PlatformSdk.MainHandlerHolder.get(), destroyDelayMs, null);
            }
        } catch (Throwable th) {
            ErrorReporter.report(logTag + "页面关闭dismiss出现异常: ", th);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the dismiss that follows finds no handler, tracker or
        // WebView to release.
        if (imageUrls == null || bids == null) {
            showError("视频播放失败,资源为空");
            return;
        }
        SdkLogger.info(logTag + " 触发 onCreate ");
        // Order matters: initData needs rootView and the bound views, and initEvent needs
        // closeButton and webView. Each step catches its own failure and routes it to showError.
        initView();
        initData();
        initEvent();
    }

    /**
     * 设置布局全屏显示
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // Stretches the window to match the parent in both directions each time the dialog
            // starts.
            if (getWindow() != null) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;//MATCH_PARENT 匹配父布局
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                getWindow().setAttributes(params);
            }
        } catch (Throwable th) {
            ErrorReporter.report(logTag + "设置全屏显示异常: ", th);
        }
    }

    /**
     * Handlers receive the metrics values held when they are created in onCreate, so both setters
     * must be called before then. Close, error and exposure reporting read the field when they
     * run.
     */
    @Override
    public void setAdChainMetrics(AdChainMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public void setChainHandler(AdTracker metricsChain) {
        this.metricsChain = metricsChain;
    }

    public final void initView() {

        try {
            // Inflated without a parent, then installed as the dialog content.
            rootView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_reward_img, null);
            setContentView(rootView);
            // Exposure is attempted on the first global layout pass only. The listener removes
            // itself after calling reportAdViewAppear whether or not a report was made.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (rootView == null) {
                            return;
                        }
                        reportAdViewAppear(rootView);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Throwable th) {
                        ErrorReporter.report(logTag + "全局布局监听异常: ", th);
                        if (rootView != null) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
            timeText = findViewById(R.id.bx_ads_reward_img_time);
            closeButton = findViewById(R.id.bx_ads_reward_img_close);
            webView = findViewById(R.id.bx_ads_reward_img_web);
            logoText = findViewById(R.id.bx_ads_reward_img_logo);
            progressContainer = findViewById(R.id.bx_ads_offer_progress_container);
            progressBar1 = findViewById(R.id.bx_ads_offer1_progress);
            progressBar2 = findViewById(R.id.bx_ads_offer2_progress);
            loadingContainer = findViewById(R.id.bx_ads_reward_img_loading_parent);
            // The loading view is shown at once; ImageLoader fills its image, and the container is
            // later handed to the handler.
            ViewVisibility.show(loadingContainer);
            ImageView loadingView = findViewById(R.id.bx_ads_reward_img_loading);
            ImageLoader.loadLoadingAnimation(getContext(), loadingView);
        } catch (Throwable th) {
            showError("initView()方法初始化异常 : " + th);
        }
    }

    public final void initData() {
        try {
            // Two or more bids select multi mode. With one bid, or none, single mode is used, and
            // createSingleHandler then reports an empty-data error.
            multiOffer = bids != null && bids.size() >= 2;

            // 初始化取第一个Bid，用于ViewabilityTracker
            // initHandler() 内部会各自处理取 Bid
            AdData.BidResponse.SeatBid.Bid firstBid = null;
            if (bids != null && !bids.isEmpty()) {
                firstBid = bids.get(0);
            }

            // The tracker gets the first bid, or null for an empty list, along with the shared
            // click callback.
            viewabilityTracker = new ViewabilityTracker(mContext, rootView, firstBid, logTag, adClickCallback);

            initHandler();
        } catch (Throwable th) {
            showError("initData()方法初始化异常 : " + th);
        }
    }


    // 初始化事件
    public final void initEvent() {
        try {
            // The active handler gets the click first; when its onCloseClick returns true, no
            // close is reported and the dialog stays open. Otherwise close is reported with 0L and
            // onAdClose fires. Callback exceptions are caught on their own, so closeDialog still
            // runs.
            closeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    try {
                        // 先交给当前 Handler 处理关闭点击
                        if (multiOffer && multiHandler != null) {
                            if (multiHandler.onCloseClick()) {
                                return; // Handler 已处理关闭点击
                            }
                        } else if (singleHandler != null) {
                            // 单Offer模式：也检查 singleHandler
                            if (singleHandler.onCloseClick()) {
                                return; // Handler 已处理关闭点击
                            }
                        }
                        // 正常关闭流程
                        if (metrics != null) {
                            metrics.reportClose(0L);
                        }
                        if (adListener != null) {
                            try {
                                adListener.onAdClose();
                            } catch (Throwable cb) {
                                SdkLogger.info(logTag + "onAdClose 回调异常: " + cb);
                            }
                        }
                        closeDialog();
                    } catch (Throwable th) {
                        ErrorReporter.report(logTag + "关闭按钮点击异常: ", th);
                    }
                }
            });

            // Only ACTION_UP is forwarded to the handler. Returning false leaves the event to the
            // WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (multiOffer && multiHandler != null) {
                                multiHandler.onWebViewClick();
                            } else if (singleHandler != null) {
                                singleHandler.onWebViewClick();
                            }
                        }
                    } catch (Throwable th) {
                        ErrorReporter.report(logTag + "WebView触摸异常: ", th);
                    }
                    return false;
                }
            });

            // 广告标签点击事件
            AdViewHelper.bindLogoClick(mContext, logoText, logTag, adClickCallback);
        } catch (Throwable th) {
            // Any failure while binding listeners ends the show through showError.
            showError("initEvent()异常 : " + th);
        }
    }

    public final void initHandler() {
        try {
            // Guards against a second init for the current mode, so an existing handler is never
            // replaced here.
            if ((multiOffer && multiHandler != null) || (!multiOffer && singleHandler != null)) {
                SdkLogger.warn(logTag + "OfferHandler 已初始化，跳过重复初始化");
                return;
            }

            // Shared by both handler types. finishActivity closes the dialog and onTimeOver
            // reveals the close button; the pause and resume hooks do nothing here.
            final ImgCreativeHandlerCallback callback = new ImgCreativeHandlerCallback() {

                @Override
                public void finishActivity() {
                    closeDialog();
                }

                @Override
                public void onTimeOver() {
                    ViewVisibility.show(closeButton);
                }

                @Override
                public void pausePlay() {
                }

                @Override
                public void resumePlay() {
                }
            };

            if (multiOffer) {
                createMultiHandler(callback);
            } else {
                createSingleHandler(callback);
            }
        } catch (Throwable th) {
            ErrorReporter.report(logTag + "初始化 OfferHandler 异常: ", th);
            showError("初始化 OfferHandler 异常: " + th);
        }
    }

    /**
     * Any previous multi handler is destroyed before replacement, so two never run at once.
     */
    public final void createMultiHandler(ImgCreativeHandlerCallback callback) {
        if (multiHandler != null) {
            SdkLogger.warn(logTag + "MultiImgOfferHandler 已存在，先清理旧的 Handler");
            multiHandler.onActivityDestroy();
            multiHandler = null;
        }
        multiHandler = new MultiImgCreativeHandler(mContext, activity, callback);
        multiHandler.setWebView(webView);
        multiHandler.setViews(timeText, loadingContainer, progressContainer, progressBar1, progressBar2);
        multiHandler.setAdData(imageUrls, bids, slotId);
        multiHandler.setInteractionListener(adListener);
        multiHandler.setMetricsAdChain(metrics, metricsChain);
        multiHandler.setAdClickCallback(adClickCallback);
        SdkLogger.debug(logTag + "创建 MultiImgOfferHandler");
        // Called last, after the WebView, views, ad data, listener, metrics and click callback are
        // all set.
        multiHandler.onWebViewReady();
    }

    /**
     * Only the first image URL and the first bid are used; any further entries are ignored.
     */
    public final void createSingleHandler(ImgCreativeHandlerCallback callback) {
        // 取出 Bid
        String imgUrl = "";
        if (imageUrls != null && !imageUrls.isEmpty()) {
            imgUrl = imageUrls.get(0);
        }
        AdData.BidResponse.SeatBid.Bid bid = null;
        if (bids != null && !bids.isEmpty()) {
            bid = bids.get(0);
        }


        // An empty URL or a missing bid aborts through showError before any handler exists.
        if (TextUtils.isEmpty(imgUrl) || bid == null) {
            showError("单 Offer 数据为空");
            return;
        }

        // 构造单Offer Handler
        singleHandler = new SingleImgCreativeHandler(mContext, activity, callback);
        singleHandler.setWebView(webView);
        singleHandler.setViews(timeText, loadingContainer);
        // Unlike the multi handler, this one also gets the bid's price.
        singleHandler.setAdData(imgUrl, bid, slotId, bid.getPrice());
        singleHandler.setInteractionListener(adListener);
        singleHandler.setMetricsAdChain(metrics, metricsChain);
        singleHandler.setAdClickCallback(adClickCallback);
        SdkLogger.debug(logTag + "创建 SingleImgOfferHandler");
        singleHandler.onWebViewReady();
    }

    /**
     * Reports AD_SHOW_FAILED with the prefixed message, calls onVideoError, and closes. If that
     * path throws, the catch still closes the dialog.
     */
    public final void showError(String msg) {
        try {
            if (errorShown) {
                return;
            }
            errorShown = true;
            SdkLogger.info(logTag + msg);
            if (metrics != null) {
                metrics.reportError(AdError.create(BxErrorCode.AD_SHOW_FAILED, logTag + msg));
            }
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable cb) {
                    SdkLogger.info(logTag + "onVideoError 回调异常: " + cb);
                }
            }
            closeDialog();
        } catch (Throwable th) {
            SdkLogger.info(logTag + "playError()出现异常: " + th + " ,msg: " + msg);
            closeDialog();
        }
    }

    /**
     * Every close path (the close button, finishActivity, showError) goes through here to dismiss.
     */
    public final void closeDialog() {
        dismiss();
    }

    /**
     * Reports only once, and only when the view is shown with a non-empty visible rect. When
     * metrics is null it returns without setting viewReported, so a later call can still report.
     */
    public final void reportAdViewAppear(View view) {
        try {
            if (viewReported || metrics == null || view == null) {
                return;
            }
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            viewReported = true;
            metrics.reportExposure();
        } catch (Throwable th) {
            SdkLogger.info(logTag + "reportAdViewAppear 异常: " + th.getMessage());
        }
    }

    /**
     * Created with the field, so the tracker, both handlers and the logo binding share one
     * instance.
     */
    public AdClickCallback adClickCallback = new WebStopListener(this);

    /**
     * Static nested class that reaches the dialog only through its owner reference.
     */
    public static class WebStopListener implements AdClickCallback {

        final RewardImgDialog owner;

        public WebStopListener(RewardImgDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onStop() {
            try {
                // Returns once dismiss has nulled webView, so no work is queued after teardown.
                if (owner.webView == null) return;
                PlatformSdk.MainHandlerHolder.get().postDelayed(() -> {
                    // 100 毫秒后再监听焦点
                    observeWindowFocus();
                }, 100L);
                // Pauses whichever handler is active, by the same mode rule as the other
                // dispatches.
                if (owner.multiOffer && owner.multiHandler != null) {
                    owner.multiHandler.pausePlay();
                } else if (owner.singleHandler != null) {
                    owner.singleHandler.pausePlay();
                }
            } catch (Throwable th) {
                ErrorReporter.report(owner.logTag + "Web重定向暂停计时后,监测焦点出现异常 : ", th);
            }
        }

        // 监听窗口焦点变化
        private void observeWindowFocus() {
            // Registers a WindowFocusListener on the WebView's view tree observer, wrapping this
            // listener; a dismiss during the 100 ms wait has nulled webView, and nothing is left
            // to resume.
            if (owner.webView == null) return;
            owner.webView.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(this));
        }

    }
}
