/*
 * Hosts the rewarded video page. setAdData must run before launch to fill the static price,
 * currency and listener, while the intent carries only a request id. That id fetches the VAST
 * in-lines, bids and metrics from AdRequestRegistry. VideoCreativeScreen plays them and calls back
 * here as its Host: a close click reports the close, grants the reward and finishes, and the back
 * key is swallowed so the back key cannot end the page.
 */
package com.alsatro.sdk.ads.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.creative.video.VideoCreativeScreen;
import com.alsatro.sdk.common.base.BaseActivity;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.request.AdRequestEntry;
import com.alsatro.sdk.request.AdRequestRegistry;
import com.alsatro.sdk.support.SdkLogger;

/**
 * 激励视频播放页：VAST 视频（一个或两个 Offer）播放到倒计时结束后才显示关闭按钮，
 * 关闭时发放奖励；返回键无效
 */
public class RewardVideoPlayActivity extends BaseActivity implements VideoCreativeScreen.Host {
    public final String logPrefix = "激励视频->视频播放器->";
    public static final String REQUEST_ID_EXTRA = "extra_reward_video_request_id";

    // ========== 静态数据传递 ==========
    public static double price;
    public static String currency = "";
    /**
     * Static, so it outlives any single page; onDestroy nulls it, so each launch needs its own
     * setAdData call.
     */
    public static BXTemplateAd.RewardAdListener rewardListener;

    public AdChainMetrics adChain;
    public VideoCreativeScreen screen;

    /**
     * 须在启动页面前调用；InLine 与 Bid 列表经 AdRequestRegistry 传递
     */
    public static void setAdData(double rewardPrice, String cur, BXTemplateAd.RewardAdListener listener) {
        price = rewardPrice;
        currency = cur;
        rewardListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rid = getIntent() != null ? getIntent().getStringExtra(REQUEST_ID_EXTRA) : null;
        AdRequestEntry entry = (AdRequestEntry) AdRequestRegistry.get(rid);
        View rootView = LayoutInflater.from(this).inflate(R.layout.bx_ads_reward_video, null);
        setContentView(rootView);
        screen = new VideoCreativeScreen(this, rootView, logPrefix, this);
        // With no registry entry (no extra, or an unknown id) the screen logs and closes the page
        // through close(). adChain stays null, so a later onCloseClick sends no close report.
        if (entry == null) {
            screen.playError("视频播放失败,资源为空");
            return;
        }
        adChain = entry.adChain;
        screen.start(entry.inLines, entry.bids, price, rewardListener, entry.adChain, entry.adTracker, null);
    }

    @Override
    public void onCloseClick() {
        if (adChain != null) adChain.reportClose(0L);
        if (rewardListener != null) {
            // The reward is granted as valid with an empty Bundle. Each callback has its own try,
            // so a throw in onRewardArrived still lets onAdClose run.
            try { rewardListener.onRewardArrived(true, new Bundle()); } catch (Throwable t1) { SdkLogger.error(logPrefix + "onRewardArrived 回调异常: " + t1); }
            try { rewardListener.onAdClose(); } catch (Throwable t2) { SdkLogger.error(logPrefix + "onAdClose 回调异常: " + t2); }
        }
        close();
    }

    @Override
    public void close() {
        // Guarded so that a second close, for example playError after the page is already ending,
        // does not call finish again.
        if (!isFinishing()) finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (screen != null) screen.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screen != null) screen.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (screen != null) screen.onDestroy();
            // Cleared here so the static field does not keep the host's listener reachable after
            // the page is gone.
            rewardListener = null;
        } catch (Throwable t) {
            ErrorReporter.report(logPrefix + "页面关闭触发onDestroy()出现异常: ", t);
        }
    }
}
