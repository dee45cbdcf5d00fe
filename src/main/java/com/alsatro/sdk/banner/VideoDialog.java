/*
 * Shows a VAST video ad in a full-screen dialog. onCreate inflates the layout and gives it, with
 * the inlines, bids, listener, metrics, tracker and adClickCallback, to a VideoCreativeScreen,
 * which plays the ad and calls back into this dialog as its Host. setAdChainMetrics and
 * setChainHandler must run before onCreate, because their values reach the screen only there. A
 * click that leaves the ad pauses playback, and playback resumes once the dialog's window regains
 * focus.
 */
package com.alsatro.sdk.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.video.VideoCreativeScreen;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.base.BaseDialog;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.support.SdkLogger;

import java.util.List;

/**
 * 插屏视频弹窗：全屏播放 VAST 视频（一个或两个 Offer），超过跳过阈值后可跳过，倒计时结束后可关闭；
 * 跳转落地页时暂停，窗口重新获得焦点时继续
 */
public class VideoDialog extends BaseDialog implements VideoCreativeScreen.Host {
    public final String logTag = "插屏视频->";
    public final Activity activity;
    public final double price;
    public final String currency;
    /**
     * Not final, because dismiss sets it to null and onCloseClick checks for that.
     */
    public BXTemplateAd.InteractionAdListener adListener;
    public final List<VAST.Ad.InLine> inLines;
    public final List<AdData.BidResponse.SeatBid.Bid> bids;
    public AdChainMetrics metrics;
    public AdTracker tracker;
    /**
     * Set in onCreate and set to null by dismiss. The click callback checks it at each step
     * because the pause or the delayed post can arrive after dismissal.
     */
    public VideoCreativeScreen screen;

    /**
     * 跳转落地页时暂停播放，100 毫秒后监听窗口焦点，回来后继续
     */
    public final AdClickCallback adClickCallback = new AdClickCallback() {
        @Override
        public void onStop() {
            if (screen == null) return;
            screen.pausePlay();
            // The focus listener is added 100 ms later through the main-thread handler. The screen
            // is checked again because the dialog may have been dismissed in the meantime.
            PlatformSdk.MainHandlerHolder.get().postDelayed(() -> {
                if (screen == null) return;
                View view = screen.textureView;
                // The texture view's observer reports focus changes of the dialog's window. Focus
                // loss is ignored, and only regained focus resumes playback.
                view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus && screen != null) {
                            // The listener removes itself before resuming, so each stop leads to
                            // at most one resume.
                            view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                            screen.resumePlay();
                        }
                    }
                });
            }, 100L);
        }
    };

    public VideoDialog(Activity activity, double price, String currency, BXTemplateAd.InteractionAdListener adListener,
                       List<VAST.Ad.InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids) {
        super(activity);
        this.activity = activity;
        this.price = price;
        this.currency = currency;
        this.adListener = adListener;
        this.inLines = inLines;
        this.bids = bids;
    }

    @Override
    public void setAdChainMetrics(AdChainMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public void setChainHandler(AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLogger.info(logTag + " 触发 onCreate ");
        // Inflated with no parent. onStart then stretches the window itself to full width and
        // height.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.bx_ads_reward_video, null);
        setContentView(rootView);
        screen = new VideoCreativeScreen(activity, rootView, logTag, this);
        screen.start(inLines, bids, price, adListener, metrics, tracker, adClickCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onCloseClick() {
        if (metrics != null) metrics.reportClose(0L);
        if (adListener != null) {
            // A host callback that throws is only logged, so close still runs.
            try {
                adListener.onAdClose();
            } catch (Throwable cb) {
                SdkLogger.info(logTag + "onAdClose 回调异常: " + cb);
            }
        }
        close();
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first. The screen teardown after it is wrapped so that a failure
        // is reported rather than thrown, and the null check makes a second dismiss skip
        // onDestroy.
        super.dismiss();
        try {
            if (screen != null) {
                screen.onDestroy();
                screen = null;
            }
            adListener = null;
        } catch (Throwable th) {
            ErrorReporter.report(logTag + "页面关闭dismiss出现异常: ", th);
        }
    }
}
