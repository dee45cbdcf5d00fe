/*
 * Plays one VAST video ad full-screen and then hands off to an end card. When the TextureView's
 * surface is ready, it builds a VideoPlayer for the material's first video and starts a one-second
 * countdown task on a main-looper Handler. It reports progress, show, click and completion events
 * to VAST trackers, metrics and an OM session. The setters (listener, ad data, views, end-card
 * frame, video data, metrics, OM session) are read in onSurfaceTextureAvailable, so they must be
 * called before the surface becomes available. Player callbacks return through onVideoPrepared,
 * onVideoCompletion and onVideoError, and playState decides which pause, resume and error calls
 * take effect. showMap and clickMap, keyed by response ID, limit show and click reporting to once
 * each, and all failures are routed to playError.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.endcard.EndCardHandler;
import com.alsatro.sdk.ads.ui.endcard.OnEndCardClickCallback;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ResponseStore;
import com.alsatro.sdk.helper.VastEventTracker;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmEventDispatcher;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单Offer处理器
 */
public class SingleCreativeHandler implements CreativeHandler {
    // 上下文对象
    private Context context;
    /**
     * Used for click-through navigation in onVideoClick and to build the EndCardHandler. The
     * context field serves the player, image loading and the loading animation.
     */
    private Activity activity;
    // 外部回调接口
    private CreativeHandlerCallback callbacks;
    /**
     * Set by the first playError call and never cleared, so later errors do not reach adListener
     * or finishActivity again. onSurfaceTextureAvailable also reads it to skip end-card setup
     * after a failed preparation.
     */
    private volatile boolean hasErrorOccurred = false; // 错误去重标记
    // 错误日志TAG
    private static final String TAG = "SingleOfferHandler->";
    /**
     * Passed to every VastEventTracker.dispatch call (PAUSE, RESUME, START, PROGRESS, COMPLETE,
     * sound events) as is, including null when setAdData was never called.
     */
    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList; // VAST追踪事件列表
    /**
     * Forwarded with every tracking, impression and click report.
     */
    private double biddingSucceedPrice; // 竞价成功价格
    /**
     * Key into showMap and clickMap. If setAdData never ran it stays null, neither map contains
     * it, and show and click reporting are skipped.
     */
    private String responseId; // 广告响应ID
    // UI 组件
    private TextureView textureView; // 视频播放视图
    private TextView countDownTime; // 倒计时显示
    private ImageView videoCoverImg; // 视频封面
    private CheckBox soundSwitch; // 声音开关（播放结束后 clickable=false，控件不可点）
    private LinearLayout loadingLayout;
    private ImageView loadingImg;
    private EndCardHandler endCardHandler; // 结束卡片处理器
    private BXTemplateAd.BaseAdListener adListener; // 广告交互监听
    // 数据组件
    private String videoUrl; // 视频URL
    private File videoFile; // 视频本地文件
    private MultiCreativeMaterial multiCreativeMaterial; // 全量 VAST 素材
    /**
     * Maps a response ID to whether its show has been reported. It starts false in setAdData,
     * doShowCallBackAndReport sets it true once, and the same map is passed to the end card.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();
    /**
     * Maps a response ID to whether its click has been reported. It starts false in setAdData, the
     * first onVideoClick sets it true, and it is also given to ResponseStore and the end card.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();
    // 媒体组件
    private VideoPlayer videoPlayer; // 视频播放器
    // 播放控制
    protected Handler handler; // 播放控制Handler
    /**
     * The countdown Runnable in use. It is null before createCountDown and after stopCountDown, so
     * the resume paths skip reposting in those states.
     */
    private Runnable updateTimeTask; // 倒计时任务
    // 播放状态：10 空闲，11 播放中，12 已停止，13 出错
    private int playState = 10;
    /**
     * Read only in initEndCardView, so it must be set before the surface becomes available.
     */
    private FrameLayout endCardFrame; // 结束卡容器
    // 广告数据
    private AdClickCallback adClickCallback; // 广告点击回调
    /**
     * May be null; every use checks for null first.
     */
    private AdChainMetrics adChainMetrics; // 全链路埋点
    /**
     * Started in playVideo just before the player starts.
     */
    private AdTracker resourceMetrics; // 视频资源监测
    // OM SDK
    private OmSession omSession;

    // API
    /**
     * 初始化Handler
     *
     * @param context  上下文对象
     * @param activity 当前 Activity，用于点击跳转
     * @param callback 回调接口实现
     */
    public SingleCreativeHandler(Context context, Activity activity, CreativeHandlerCallback callback) {
        // The handler is bound to the main looper, so countdown ticks that update views run on the
        // UI thread.
        this.context = context;
        this.activity = activity;
        this.callbacks = callback;
        // onActivityDestroy sets the handler to null, and createCountDown builds a new one if
        // needed.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置广告交互监听
     */
    public void setListener(BXTemplateAd.BaseAdListener listener) {
        // May be null; every listener callback checks for null first.
        this.adListener = listener;
    }

    /**
     * 注册追踪事件、竞价价格和响应ID，并初始化展示与点击状态
     */
    public void setAdData(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList,
                          double biddingSucceedPrice,
                          String responseId
    ) {
        // Stores the tracking events and price used by every later report, then resets the show
        // and click flags for this response.
        this.trackingList = trackingList;
        this.biddingSucceedPrice = biddingSucceedPrice;
        this.responseId = responseId;
        // ConcurrentHashMap rejects null keys, so responseId must not be null. Calling this again
        // with the same ID resets both flags to false, which re-enables the one-time show and
        // click reports.
        this.showMap.put(responseId, false);
        this.clickMap.put(responseId, false);
        ResponseStore.register(responseId, clickMap);
    }

    /**
     * 设置视频视图组件
     *
     * @param countDownTime 倒计时显示
     * @param soundSwitch   声音开关按钮
     * @param videoCover    视频封面图
     * @param videoView     视频播放视图
     * @param loadingLayout 加载提示布局
     * @param loadingImg    加载动画图片
     */
    public void setVideoView(TextView countDownTime, CheckBox soundSwitch, ImageView videoCover,
                             TextureView videoView, LinearLayout loadingLayout, ImageView loadingImg) {
        // All views may be null; each later use checks for null, except in prepareSingleVideo,
        // which runs only after onSurfaceTextureAvailable has confirmed textureView is not null.
        this.countDownTime = countDownTime;
        this.soundSwitch = soundSwitch;
        this.videoCoverImg = videoCover;
        this.textureView = videoView;
        this.loadingLayout = loadingLayout;
        this.loadingImg = loadingImg;
        // 设置音量切换监听
        setSoundSwitchListener();
    }

    /**
     * 设置结束卡片容器
     */
    public void setEndCardView(FrameLayout endCardFrame) {
        this.endCardFrame = endCardFrame;
    }

    /**
     * 设置视频资源数据
     */
    public void setVideoData(MultiCreativeMaterial material) {
        // A null material leaves the previous videoUrl and videoFile unchanged. Only the first
        // video of the material is played.
        this.multiCreativeMaterial = material;
        if (material != null) {
            this.videoUrl = material.getFirstVideoUrl();
            this.videoFile = material.getFirstVideoFile();
        }
    }

    /**
     * Activity 销毁时调用
     */
    @Override
    public void onActivityDestroy() {
        // Stops the countdown first so no tick touches the player while it is being released.
        try {
            // 先停止倒计时
            stopCountDown();
            // 释放播放器与引用
            if (videoPlayer != null) videoPlayer.release();
            videoPlayer = null;
            // With the handler null, a queued or running tick finds no handler and stops reposting
            // itself. A later createCountDown creates a new handler.
            handler = null;
            updateTimeTask = null;
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityDestroy 异常: ", e);
        }
    }

    /**
     * Activity 暂停时调用（暂停视频播放）
     */
    @Override
    public void onActivityPause() {
        // Both checks are needed: playState 11 and a player that is actually playing. A second
        // pause or a pause before start therefore sends no PAUSE events. Removing the callbacks
        // keeps updateTimeTask, so resume can post the same task again.
        try {
            /*
             * 播放停止后 playState = 12，下面的方法不执行，可以防止结束卡上报暂停埋点
             */
            if (playState == 11 &&
                    videoPlayer != null && videoPlayer.isPlaying()) {
                // 暂停播放
                videoPlayer.pause();
                // 结束倒计时
                if (handler != null && updateTimeTask != null) handler.removeCallbacks(updateTimeTask);
                SdkLogger.info(TAG + "视频暂停播放");
                // 执行暂停上报
                VastEventTracker.dispatch("PAUSE", trackingList, biddingSucceedPrice, 0, null, TAG);
                OmEventDispatcher.dispatch("PAUSE", omSession, 0, 0, null, true, 0.0F);
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityPause 异常: ", e);
        }
    }

    /**
     * Activity 恢复时调用（继续播放视频）
     */
    @Override
    public void onActivityResume() {
        try {
            // Resumes only in state 11 and only if the player is not already playing, so repeated
            // resume calls do not duplicate RESUME events.
            if (playState == 11) {
                // 继续播放
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    videoPlayer.resume();
                    // 开始倒计时
                    if (updateTimeTask != null && handler != null) handler.post(updateTimeTask);
                    SdkLogger.info(TAG + "视频继续播放");
                    // 执行继续播放上报
                    VastEventTracker.dispatch("RESUME", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.dispatch("RESUME", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityResume 异常: ", e);
        }
    }

    /**
     * 暂停视频播放
     */
    public void pausePlay() {
        // Same guards and reports as onActivityPause, for a pause requested by the host rather
        // than the activity lifecycle.
        try {
            if (playState == 11) {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    // 暂停播放
                    videoPlayer.pause();
                    // 结束倒计时
                    if (handler != null && updateTimeTask != null) handler.removeCallbacks(updateTimeTask);
                    SdkLogger.info(TAG + "视频暂停播放");
                    // 执行暂停上报
                    VastEventTracker.dispatch("PAUSE", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.dispatch("PAUSE", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "pausePlay 异常: ", e);
        }
    }

    /**
     * 继续视频播放
     */
    public void resumePlay() {
        // Same guards and reports as onActivityResume. It does nothing after completion, skip or
        // error, because playState is then not 11.
        try {
            if (playState == 11) {
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    videoPlayer.resume();
                    // 开始倒计时
                    if (handler != null && updateTimeTask != null) handler.post(updateTimeTask);
                    SdkLogger.info(TAG + "视频继续播放");
                    // 执行继续播放上报
                    VastEventTracker.dispatch("RESUME", trackingList, biddingSucceedPrice, 0, null, TAG);
                    OmEventDispatcher.dispatch("RESUME", omSession, 0, 0, null, true, 0.0F);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "resumePlay 异常: ", e);
        }
    }

    /**
     * 停止倒计时
     */
    @Override
    public void stopCountDown() {
        try {
            // Setting the task to null means pause and resume can no longer restart the countdown
            // until createCountDown runs again. If the handler is already null, nothing changes.
            if (handler != null && updateTimeTask != null) {
                handler.removeCallbacks(updateTimeTask);
                updateTimeTask = null;
            }
        } catch (Throwable th) {
            ErrorReporter.report(TAG + "stopCountDown()异常: ", th);
        }
    }

    /**
     * 创建倒计时
     *
     * @param duration 总时长（毫秒）
     */
    @Override
    public void createCountDown(int duration) {
        try {
            // 使用对应的 Handler 启动倒计时 (主线程)
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            updateTimeTask = createUpdateTimeTask(duration);
            handler.post(updateTimeTask);
        } catch (Throwable th) {
            ErrorReporter.report(TAG + "倒计时功能异常 : ", th);
        }
    }

    /**
     * 点击关闭按钮，恒返回 false。
     */
    @Override
    public boolean onCloseClick() {
        // Changes no state and always returns false.
        return false;
    }

    // APIEnd


    // Section: 视频跳过按钮点击
    @Override
    public void onSkipClick() {
        // The player is stopped only if it is playing, but playState becomes 12 regardless. After
        // a skip, pause, resume and error handling therefore no longer act.
        try {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                // 停止播放
                videoPlayer.stop();
                // 结束倒计时
                stopCountDown();
            }
            playState = 12;
            // 单Offer样式点击跳过：隐藏声音开关按钮，显示结束卡
            if (soundSwitch != null) {
                // 设置声音开关按钮不可点击
                soundSwitch.setClickable(false);
                // 隐藏声音开关按钮
                ViewVisibility.hide(soundSwitch);
            }
            // endCardHandler exists only after initEndCardView ran in onSurfaceTextureAvailable;
            // before that a skip shows no end card but still calls onTimeOver.
            if (endCardHandler != null) {
                // 显示结束卡
                endCardHandler.show();
            }
            // 播放结束
            if (callbacks != null) callbacks.onTimeOver();
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "跳过按钮点击处理异常: ", e);
        }
    }
    // SectionEnd


    /**
     * 视频点击事件
     */
    @Override
    public void onVideoClick() {
        // The chain metric is reported on every click. Listener, tracker and OM click reports
        // happen only on the first click for this response. Every click tries to open the
        // click-through URL.
        try {
            // 埋点：用户直接触达（点击视频）
            if (adChainMetrics != null) {
                adChainMetrics.reportClick(true);
            }
            // 点击上报
            if (clickMap != null && clickMap.containsKey(responseId)) {
                // The flag is set true before the listener and trackers run, so a second click,
                // even one triggered from inside onAdClick, is not reported again.
                if (Boolean.FALSE.equals(clickMap.get(responseId))) {
                    clickMap.put(responseId, true);
                    // 广告点击回调
                    if (adListener != null) adListener.onAdClick();
                    // 三方检测点击
                    if (multiCreativeMaterial != null && multiCreativeMaterial.getFirstLinear() != null) {
                        // Click trackers come from the first linear creative's VideoClicks, the
                        // same source the navigation below uses.
                        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = multiCreativeMaterial.getFirstLinear().getVideoClicks();
                        if (videoClicks != null)
                            TrackingReporter.reportClicks(videoClicks.getClickTrackingList(), biddingSucceedPrice, TAG);
                    }
                    // OM SDK 点击事件
                    OmEventDispatcher.dispatch("CLICK", omSession, 0, 0, null, true, 0.0F);
                }
            }
            // 处理点击跳转
            if (multiCreativeMaterial != null && multiCreativeMaterial.getFirstLinear() != null) {
                VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = multiCreativeMaterial.getFirstLinear().getVideoClicks();
                // Without VideoClicks there is nothing to open; the click metric above has already
                // been sent.
                if (videoClicks == null) return;
                String clickThrough = videoClicks.getClickThrough();
                // clickThrough may be null and is passed to AdViewHelper as is, together with the
                // click callback and chain metrics.
                AdViewHelper.openUrl(activity, clickThrough, adClickCallback, adChainMetrics, 1, "");
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "处理单 Offer 点击异常: ", e);
        }
    }

    /**
     * 视频播放完成
     */
    @Override
    public void onVideoCompletion(MediaPlayer mp) {
        try {
            // Set first so that a pause, resume or late error arriving during the steps below
            // finds a non-playing state and does nothing.
            playState = 12;
            if (adChainMetrics != null) adChainMetrics.onPlayComplete();
            // The host is told the time is over before the sound switch is hidden and the end card
            // appears.
            if (callbacks != null) callbacks.onTimeOver();
            // 隐藏声音开关按钮
            if (soundSwitch != null) {
                // 设置声音开关按钮不可点击
                soundSwitch.setClickable(false);
                // 隐藏声音开关按钮
                ViewVisibility.hide(soundSwitch);
            }
            // 加载视频封面
            loadVideoThumbnail();
            // 显示结束卡片
            if (endCardHandler != null) endCardHandler.show();
            // Wrapped on its own so a throwing listener does not skip the COMPLETE reports and the
            // player release below.
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable e) {
                    SdkLogger.error(TAG + "onAdVideoEnd 回调异常: " + e);
                }
            }
            // 执行VAST完成上报
            VastEventTracker.dispatch("COMPLETE", trackingList, biddingSucceedPrice, 0, null, TAG);
            // OM SDK
            OmEventDispatcher.dispatch("COMPLETE", omSession, 0, 0, null, true, 0.0F);
            // 播放器资源清理
            if (videoPlayer != null) {
                // Released last, after the reports. Afterwards videoPlayer is null, so later
                // pause, resume and skip calls skip all player calls, and a pending countdown tick
                // takes its null-player branch.
                videoPlayer.release();
                videoPlayer = null;
            }

        } catch (Throwable e) {
            // If a step above throws, the listener is still told the video ended, so the host is
            // not left waiting.
            ErrorReporter.report(TAG + "单 Offer 视频播放完成处理异常: ", e);
            // 异常情况下也通知视频结束
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable innerE) {
                    ErrorReporter.report(TAG + "异常情况下 onAdVideoEnd 回调异常: ", innerE);
                }
            }
        }
    }

    /**
     * 视频播放错误 — 仅在空闲或播放中状态下按错误处理。
     */
    @Override
    public boolean onVideoError(MediaPlayer mp, int what, int extra) {
        // Errors after completion or skip (12), or a repeated error (13), are ignored. Every path
        // returns true.
        try {
            if (playState != 10 && playState != 11)
                return true;
            // 停止倒计时
            stopCountDown();
            // playError runs before the state changes, so its message records the state at the
            // time of the error, such as 10 when preparation failed or 11 during playback.
            playError("视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playState);
            playState = 13;
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onVideoError 异常: ", e);
        }
        return true;
    }
    // SectionEnd


    // Section: 错误处理与设置

    /**
     * 单Offer广告播放失败时的处理
     */
    public void playError(String msg) {
        try {
            // Only the first call gets past this point; later messages are dropped without
            // logging.
            if (hasErrorOccurred) return;
            hasErrorOccurred = true;
            SdkLogger.error(TAG + msg);
            // 埋点：记录错误信息
            if (adChainMetrics != null) {
                // All playback failures are reported to the chain metrics with AD_SHOW_FAILED and
                // the prefixed message.
                AdError error = AdError.create(
                        BxErrorCode.AD_SHOW_FAILED,
                        TAG + msg
                );
                adChainMetrics.reportError(error);
            }
            // 回调广告监听
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable innerE) {
                    SdkLogger.error(TAG + "onVideoError 回调异常: " + innerE);
                }
            }
            // 关闭Activity
            if (callbacks != null) callbacks.finishActivity();
        } catch (Throwable e) {
            // The fallback path tries the listener and finishActivity again. hasErrorOccurred is
            // already true, so a later playError call still returns early.
            SdkLogger.error(TAG + "playError()出现异常: " + e + " ,msg: " + msg);
            // 异常情况下也尝试通知
            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable innerE) {
                    ErrorReporter.report(TAG + "异常情况下 onVideoError 回调异常: ", innerE);
                }
            }
            // 异常情况下也尝试关闭Activity
            if (callbacks != null) callbacks.finishActivity();
        }
    }

    /**
     * 设置广告点击跳转回调
     */
    public void setAdClickCallBack(AdClickCallback adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    /**
     * Either argument may be null; the countdown, play and click paths check each one before use.
     */
    public void setMetricsAdChain(AdChainMetrics adChainMetrics, AdTracker resourceMetrics) {
        this.adChainMetrics = adChainMetrics;
        this.resourceMetrics = resourceMetrics;
    }

    /**
     * The session is passed to every OmEventDispatcher call as is, including null.
     */
    public void setOmSdk(OmSession omSession) {
        this.omSession = omSession;
    }

    /**
     * 创建时间更新任务
     *
     * @param duration 总时长（毫秒）
     */
    private Runnable createUpdateTimeTask(int duration) {
        // The task updates the countdown text, triggers skip and time-over callbacks, and sends
        // progress events. It reposts itself every 1000 ms while the player is playing.
        return new Runnable() {

            @Override
            public void run() {
                try {
                    // Keeps polling once a second until a player exists or the handler is cleared.
                    if (videoPlayer == null) {
                        // videoPlayer 为 null 时继续延迟执行，避免任务链断裂
                        if (handler != null)
                            handler.postDelayed(this, 1000L);
                        return;
                    }
                    boolean playing = videoPlayer.isPlaying();
                    // While paused the position is taken as 0, so that tick shows the full capped
                    // time; it is also the last tick, because the repost below needs playing.
                    int currentTime = playing ? videoPlayer.getCurrentPosition() : 0;
                    // The skip callback is offered only when a click callback was set.
                    boolean showJumpBtn = adClickCallback != null;
                    // Example: duration 45000 is capped at 30000; at position 12400 the result is
                    // 17600/1000 = 17, shown as "17s". Integer division truncates toward zero, so
                    // anything from -999 to 999 ms left gives 0.
                    long remainingSeconds = (getMaxTime(duration) - currentTime) / 1000;
                    // When the position passes the cap by a full second or more, the result is
                    // negative and the display is left unchanged.
                    boolean isCounting = remainingSeconds >= 0L;
                    // 更新倒计时显示
                    if (isCounting && countDownTime != null) {
                        // Zero calls onTimeOver instead of showing "0s". Because of truncation
                        // this can happen on more than one tick.
                        if (remainingSeconds == 0L) {
                            // 倒计时结束
                            if (callbacks != null) callbacks.onTimeOver();
                        } else {
                            // 播放超过配置时长后可以点击跳过
                            if (showJumpBtn && currentTime > AdConfig.SKIP_AFTER_MS) {
                                //显示跳过按钮
                                if (callbacks != null) callbacks.canSkip();
                            }
                            ViewVisibility.show(countDownTime);
                            countDownTime.setText(remainingSeconds + "s");
                        }
                    }
                    // 执行VAST 单offer进度上报
                    if (playing) {
                        // Progress is reported only while playing, with the current position and
                        // the player, so trackers can compare it with the duration.
                        VastEventTracker.dispatch("PROGRESS", trackingList, biddingSucceedPrice, currentTime, videoPlayer, TAG);
                        OmEventDispatcher.dispatch("PROGRESS", omSession, 0, currentTime, videoPlayer, true, 0.0F);
                    }
                    // 播放中继续执行下一次循环
                    if (handler != null && playing) {
                        // The chain ends on any tick where the player is not playing; resume paths
                        // restart it by posting updateTimeTask again.
                        handler.postDelayed(this, 1000L);
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + "计时系统处理出现异常: ", e);
                    // 异常情况下也继续执行，避免任务中断
                    if (handler != null) {
                        // A failed tick still reschedules, so one exception does not stop the
                        // countdown.
                        handler.postDelayed(this, 1000L);
                    }
                }
            }
        };
    }

    // 倒计时时长上限为 30 秒
    private static int getMaxTime(int duration) {
        // Example: 45000 becomes 30000; 15000 stays 15000.
        return duration > 30000 ? 30000 : duration;
    }
    // SectionEnd


    // Section: 功能内部实现

    /**
     * 单offer调用 omSdk 的 loaded 事件
     */
    private void doOmSdkEventLoaded() {
        // Sent from onSurfaceTextureAvailable once the inputs are validated, before the player is
        // created.
        OmEventDispatcher.dispatch("LOADED", omSession, 0, 0, null, true, 0.0F);
    }

    /**
     * 初始化endCard
     */
    private void initEndCardView() {
        try {
            // Built with the activity and the frame set earlier, then given metrics, OM media
            // events, material, response ID, both flag maps and a click callback before
            // prebuilding.
            endCardHandler = new EndCardHandler(activity, endCardFrame);
            // 设置全链路监测
            endCardHandler.setMetricsAdChain(adChainMetrics);
            // OM media events are passed to the end card only for a video-type session.
            if (omSession != null && omSession.getType() == OmSession.SessionType.VIDEO) {
                MediaEvents me = omSession.getMediaEvents();
                if (me != null) endCardHandler.setOmSdk(me);
            }
            // 设置广告数据
            endCardHandler.setAdData(multiCreativeMaterial, responseId, clickMap, showMap);
            // 设置点击回调
            endCardHandler.setOnEndCardClickCallback(new OnEndCardClickCallback() {
                // An end-card click calls adListener.onAdClick directly; the clickMap check in
                // onVideoClick is not applied here.
                @Override
                public void onEndCardClick() {
                    // 广告点击回调
                    if (adListener != null) adListener.onAdClick();
                }
            });
            // 预构建EndCard
            endCardHandler.preBuildEndCard();
        } catch (Exception e) {
            // A failure here is only logged; playback continues without an end card, and skip or
            // completion then shows nothing.
            SdkLogger.error(TAG + "EndCard 资源 初始化异常: " + e);
        }
    }

    /**
     * 设置音量切换监听
     */
    private void setSoundSwitchListener() {
        if (soundSwitch != null) {
            // A checked switch mutes and an unchecked one restores full volume, each reported to
            // VAST and to OM as volume 0 or 1.
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (videoPlayer != null) {
                            // A checked switch means muted. A toggle made while paused sets the
                            // volume the player resumes with.
                            if (isChecked) {
                                // 静音
                                videoPlayer.setVolume(0.0f, 0.0f);
                                VastEventTracker.dispatch("SOUND_CLOSE", trackingList, biddingSucceedPrice, 0, null, TAG);
                            } else {
                                // 取消静音
                                videoPlayer.setVolume(1.0f, 1.0f);
                                VastEventTracker.dispatch("SOUND_OPEN", trackingList, biddingSucceedPrice, 0, null, TAG);
                            }
                            OmEventDispatcher.dispatch("VOLUME_CHANGE", omSession, 0, 0, null, true, isChecked ? 0.0F : 1.0F);
                        }
                    } catch (Throwable e) {
                        // If applying the volume fails, the switch is hidden so it does not show a
                        // state the player does not have.
                        ViewVisibility.hide(soundSwitch);
                    }
                }
            });
        }
    }

    /**
     * 异步加载视频第一帧作为缩略图,显示缩略图
     */
    private void loadVideoThumbnail() {
        try {
            // The local file is used when it exists; otherwise the network URL is tried. If
            // neither is available, the cover and texture view are left as they are.
            if (videoFile != null && videoFile.exists()) {
                // 使用 ImageLoader 加载本地视频第一帧图片
                ImageLoader.loadLocalVideoFrame(context, videoFile, videoCoverImg, new ImageLoader.ImageLoadCallback() {

                    // On success the cover is made clickable through the host callback, shown, and
                    // the texture view is hidden.
                    @Override
                    public boolean onSuccess() {
                        SdkLogger.error(TAG + "加载本地视频第一帧图片成功");
                        // 设置封面图点击事件
                        if (callbacks != null) callbacks.setVideoCoverClickEvent(videoCoverImg);
                        // 显示视频封面，隐藏视频播放区域
                        ViewVisibility.show(videoCoverImg);
                        if (textureView != null) ViewVisibility.hide(textureView);
                        return false;
                    }

                    @Override
                    public boolean onFailed(String errorMsg) {
                        SdkLogger.error(TAG + "加载本地视频第一帧图片失败");
                        return false;
                    }
                });
            } else if (!TextUtils.isEmpty(videoUrl)) {
                // 使用 ImageLoader 加载网络视频第一帧作为缩略图
                ImageLoader.loadNetworkVideoFrame(context, videoUrl, videoCoverImg, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        SdkLogger.error(TAG + "加载网络视频第一帧图片成功");
                        // 设置封面图点击事件
                        if (callbacks != null) callbacks.setVideoCoverClickEvent(videoCoverImg);
                        // 显示视频封面，隐藏视频播放区域
                        ViewVisibility.show(videoCoverImg);
                        if (textureView != null) ViewVisibility.hide(textureView);
                        return false;
                    }

                    @Override
                    public boolean onFailed(String errorMsg) {
                        SdkLogger.error(TAG + "加载网络视频第一帧图片失败");
                        return false;
                    }
                });

            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "加载视频第一帧图片异常: ", e);
        }
    }

    // SectionEnd


    // Section: 视频播放区域

    /**
     * SurfaceTexture 可用时准备视频
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Validates inputs, sends LOADED, shows the loading indicator, creates the player, and
        // only then builds the end card.
        try {
            SdkLogger.debug(TAG + "prepareVideo() 开始, context=" + (context != null) + ", textureView=" + (textureView != null)
                    + ", videoUrl=" + videoUrl + ", videoFile=" + videoFile);
            // Without a context or texture view no player can be created, so playback fails at
            // once.
            if (context == null || textureView == null) {
                SdkLogger.error(TAG + "未发现有效资源: context=" + (context != null) + ", textureView=" + (textureView != null));
                playError("未发现有效资源,播放失败");
                return;
            }
            // At least one source, URL or file, is required.
            if (TextUtils.isEmpty(videoUrl) && videoFile == null) {
                SdkLogger.error(TAG + "视频资源为空: videoUrl=" + videoUrl + ", videoFile=" + videoFile);
                playError("视频资源为空,播放失败");
                return;
            }
            doOmSdkEventLoaded();
            showLoading();
            prepareSingleVideo();
            // 准备失败时不再初始化结束卡
            if (hasErrorOccurred) return;
            // Reached only when preparation did not call playError, so a failed ad does not build
            // an end card.
            initEndCardView();
        } catch (Throwable e) {
            SdkLogger.error(TAG + "视频准备异常: " + e);
            playError("视频准备异常 : " + e);
        }
    }

    /**
     * 视频准备完成
     */
    @Override
    public void onVideoPrepared(MediaPlayer mp, int width, int height, int duration) {
        // A null MediaPlayer is ignored and playback does not start.
        if (mp != null) {
            try {
                SdkLogger.debug(TAG + "单Offer视频准备完成,即将播放->width= " + width + ", height= " + height);
                // 根据视频宽高调整视频视图
                if (textureView != null && videoCoverImg != null) {
                    // Resizes the texture view to the video's aspect ratio; the cover image is
                    // passed along with it.
                    ViewVisibility.adjustVideoSize(textureView, width, height, videoCoverImg);
                }
                // 启动倒计时
                createCountDown(duration);
                // 开始播放视频
                playVideo(duration);

            } catch (Throwable e) {
                SdkLogger.error(TAG + "单Offer视频准备完播放时出现异常 : " + e);
                playError("单Offer视频准备完播放时出现异常 : " + e);
            }
        }
    }

    /**
     * 开始播放视频
     */
    private void playVideo(int duration) {
        // Does nothing if the player was released or never created. Otherwise state 11 is set
        // before start so pause, resume and error handling apply from here on.
        try {
            // 开始播放视频
            if (videoPlayer != null) {
                playState = 11;
                // 埋点：开始播放
                if (adChainMetrics != null) adChainMetrics.onPlayStart();
                if (resourceMetrics != null) resourceMetrics.start();
                // 开始播放
                videoPlayer.start();
                // 隐藏加载提示
                hideLoading();
                // Show callbacks and impressions are sent after start and after the loading
                // indicator is hidden, so they reflect a video that is actually playing.
                doShowCallBackAndReport(duration);
                // 执行声音开关相关的逻辑
                doSoundLogic();
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG + "开始播放视频异常: " + e);
            playError("开始播放视频异常: " + e);
        }
    }

    /**
     * 准备单Offer视频
     */
    private void prepareSingleVideo() {
        try {
            // The surface is read from textureView, not from the callback's argument.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture == null) {
                SdkLogger.error(TAG + "SurfaceTexture 为空，无法准备视频");
                // The failure goes to playError only when callbacks is set. Otherwise it is just
                // logged, hasErrorOccurred stays false, and the end card is still initialized.
                if (callbacks != null)
                    playError("SurfaceTexture 为空");
                return;
            }
            SdkLogger.debug(TAG + "开始准备视频");
            // 创建 VideoPlayer 实例
            videoPlayer = new VideoPlayer(context);
            videoPlayer.setSurfaceTexture(surfaceTexture);
            SdkLogger.debug(TAG + "设置 SurfaceTexture 成功");
            // Connects prepared, completion and error events to this handler's methods; info and
            // download events are ignored.
            videoPlayer.setListener(new VideoPlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mp, int videoWidth, int videoHeight, int duration) {
                    onVideoPrepared(mp, videoWidth, videoHeight, duration);
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoCompletion(mp);
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return onVideoError(mp, what, extra);
                }

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }

                @Override
                public void onResumeDownloadProgress(long downloadedBytes, long totalBytes, int percent) {
                }

                @Override
                public void onResumeDownloadStateChanged(boolean isDownloading) {
                }
            });

            SdkLogger.debug(TAG + "准备播放视频: videoUrl=" + videoUrl + ", videoFile=" + (videoFile != null ? videoFile.getAbsolutePath() : "null"));
            // Both the URL and the file are given; the outcome arrives through onPrepared or
            // onError above.
            videoPlayer.setSource(videoUrl, videoFile);

        } catch (Exception e) {
            SdkLogger.error(TAG + "视频准备时发生异常 : " + e);
            if (callbacks != null) playError("视频准备时发生异常 : " + e);
        }
    }


    // Section: private

    /**
     * 隐藏加载提示
     */
    private void hideLoading() {
        try {
            // Called after playback starts.
            if (loadingLayout != null) ViewVisibility.hide(loadingLayout);
        } catch (Throwable th) {
            ErrorReporter.report(TAG + "hideLoading()异常: ", th);
        }
    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        // Shown before the player is created and hidden by playVideo once it starts.
        try {
            // 显示加载提示
            if (loadingLayout != null) ViewVisibility.show(loadingLayout);
            // 显示加载动画
            if (loadingImg != null && context != null) ImageLoader.loadLoadingAnimation(context, loadingImg);
        } catch (Throwable th) {
            ErrorReporter.report(TAG + "showLoading()异常: ", th);
        }
    }

    /**
     * Runs on each playVideo. The show callbacks and impressions run only the first time for this
     * response, while START and the OM play state are sent every time.
     */
    private void doShowCallBackAndReport(int duration) {
        try {
            if (showMap != null && showMap.containsKey(responseId)) {
                if (Boolean.FALSE.equals(showMap.get(responseId))) {
                    // Set before callbacks run, so re-entry during onAdShow does not report a
                    // second show.
                    showMap.put(responseId, true);
                    if (adListener != null) {
                        // 埋点：记录展示
                        if (adChainMetrics != null) adChainMetrics.reportShow();
                        // Both calls share one try, so if onAdShow throws, onAdVideoStart is
                        // skipped.
                        try {
                            adListener.onAdShow();
                            adListener.onAdVideoStart();
                        } catch (Throwable e) {
                            SdkLogger.error(TAG + "onAdShow 回调异常: " + e);
                        }
                    } else {
                        // 记录错误
                        if (adChainMetrics != null) {
                            // Without a listener, an error is recorded, but the impression
                            // trackers below still fire.
                            AdError error = AdError.create(
                                    BxErrorCode.AD_SHOW_FAILED,
                                    TAG + "adListener 为空，无法回调开发者"
                            );
                            adChainMetrics.reportError(error);
                        }
                    }

                    // 展示上报
                    if (multiCreativeMaterial != null) {
                        // VAST impression URLs come from the first InLine; the win URL from the
                        // first Ad is reported separately with the bidding price.
                        if (multiCreativeMaterial.getFirstInLine() != null)
                            TrackingReporter.reportImpressions(multiCreativeMaterial.getFirstInLine().getImpList(), biddingSucceedPrice, TAG);
                        if (multiCreativeMaterial.getFirstAd() != null)
                            ImpressionReporter.report(biddingSucceedPrice, multiCreativeMaterial.getFirstAd().getBurl(), TAG + "三方");
                    }
                }
            }
            // Sent on every call, outside the show guard.
            VastEventTracker.dispatch("START", trackingList, biddingSucceedPrice, 0, null, TAG);
            // OM SDK 播放状态上报
            OmEventDispatcher.dispatch("PLAY_STATE", omSession, duration, 0, null, true, 0.0F);
        } catch (Throwable th) {
            SdkLogger.error(TAG + "doShowCallBackAndReport 异常: " + th);
            // A failure in show reporting stops the ad through playError.
            playError("doShowCallBackAndReport 异常: " + th);
        }
    }

    /**
     * Called only from playVideo after its null check, so videoPlayer is set here. It shows the
     * switch and applies its current state as the starting volume.
     */
    private void doSoundLogic() {
        try {
            // If the switch is null, the volume is left as the player set it and no sound event is
            // sent.
            if (soundSwitch != null) ViewVisibility.show(soundSwitch);

            // 根据声音开关的选中状态设置音量
            if (soundSwitch != null && soundSwitch.isChecked()) {
                videoPlayer.setVolume(0.0f, 0.0f);
                VastEventTracker.dispatch("SOUND_CLOSE", trackingList, biddingSucceedPrice, 0, null, TAG);
            } else if (soundSwitch != null) {
                videoPlayer.setVolume(1.0f, 1.0f);
                VastEventTracker.dispatch("SOUND_OPEN", trackingList, biddingSucceedPrice, 0, null, TAG);
            }
        } catch (Throwable th) {
            // On failure the switch is hidden, as in the toggle listener.
            if (soundSwitch != null) ViewVisibility.hide(soundSwitch);
        }
    }

}
