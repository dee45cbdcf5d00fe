/*
 * Plays two video creatives one after the other on a single TextureView as one ad, then shows an
 * end card. onSurfaceTextureAvailable builds the first player with its source and a second player
 * with only a surface and listener, then the end card. The first player's prepare callback starts
 * playback, the countdown and the show reporting. Completion, close or skip calls
 * switchToSecondOffer, which gives the second player its source; its prepare callback plays it,
 * and its completion shows the end card. currentOfferState, playerLifecycleState and
 * currentVideoPlayer are shared by the countdown, the sound switch, pause/resume and the click
 * handlers, and all setters must run before the surface becomes available.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.helper.ResponseStore;
import com.alsatro.sdk.helper.VastEventTracker;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.endcard.EndCardHandler;
import com.alsatro.sdk.ads.ui.endcard.OnEndCardClickCallback;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmEventDispatcher;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.player.VideoPlayerListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiCreativeHandler implements CreativeHandler {
    /**
     * Prefix for every log and error message raised by this handler.
     */
    private static final String TAG = "MultiOfferHandler->";
    private Context context;
    private Activity activity;
    private EndCardHandler endCardHandler;
    /**
     * Main-looper handler that runs the countdown ticks; onActivityDestroy nulls it, so a tick
     * already running stops rescheduling itself.
     */
    protected Handler handler;
    /**
     * The tick runnable currently in use; null means no countdown exists, so doResumePlay has
     * nothing to repost.
     */
    private Runnable updateTimeTask;
    private TextureView textureView;
    private FrameLayout endCardFrame;
    private TextView countDownTime;
    private CheckBox soundSwitch;
    private ImageView videoCoverImg;
    private CreativeHandlerCallback callbacks;
    /**
     * The player that the countdown, sound switch and pause/resume act on; onVideoPrepared points
     * it at the first player and secondVideoPrepared at the second.
     */
    private VideoPlayer currentVideoPlayer;

    private MultiCreativeMaterial multiCreativeMaterial;
    private AdChainMetrics adChainMetrics;
    private AdTracker resourceMetrics;
    private String responseId;

    private BXTemplateAd.BaseAdListener adListener;
    /**
     * Volatile one-shot flag: once playError sets it, later playError calls return at once and
     * onSurfaceTextureAvailable stops preparing further stages.
     */
    private volatile boolean hasErrorOccurred = false;
    /**
     * Per responseId, whether the show callbacks have fired; setAdData seeds false and
     * doShowCallBackAndReport flips it to true once.
     */
    public Map<String, Boolean> showMap = new ConcurrentHashMap<>();
    /**
     * Per responseId, whether a click was already reported for the current stage; it is reset to
     * false on switching to the second offer and on showing the end card, so each stage can report
     * one click.
     */
    public Map<String, Boolean> clickMap = new ConcurrentHashMap<>();
    /**
     * Its presence is what close and skip handling treat as the interstitial case, and the
     * countdown only offers skipping when it is set.
     */
    private AdClickCallback adClickCallback;
    private OmSession omSession;

    /**
     * Offer phase: IDLE until the first prepare, FIRST_PLAYING, FIRST_COMPLETED on first
     * completion, SECOND_PLAYING from switchToSecondOffer, and FINISHED after the second completes
     * or close/skip opens the end card.
     */
    private int currentOfferState;
    private static final int OFFER_STATE_IDLE = 0;
    private static final int OFFER_STATE_FIRST_PLAYING = 1;
    private static final int OFFER_STATE_FIRST_COMPLETED = 2;
    private static final int OFFER_STATE_SECOND_PLAYING = 3;
    private static final int OFFER_STATE_SECOND_COMPLETED = 4;
    private static final int OFFER_STATE_FINISHED = 5;
    private VideoPlayer firstVideoPlayer;
    private VideoPlayer secondVideoPlayer;
    /**
     * Playback gate: playVideo sets PLAYING, switchToSecondOffer resets to IDLE while the second
     * player prepares, and the end sets COMPLETED. Pause and resume act only in PLAYING;
     * onVideoError reports only in IDLE or PLAYING.
     */
    private int playerLifecycleState = PLAYER_STATE_IDLE;
    private static final int PLAYER_STATE_IDLE = 10;
    private static final int PLAYER_STATE_PLAYING = 11;
    private static final int PLAYER_STATE_COMPLETED = 12;
    private static final int PLAYER_STATE_ERROR = 13;
    /**
     * Set when close or skip opens the end card; while true, skip does nothing, close hides the
     * end card, and a late-preparing second video is not started.
     */
    private boolean isEndCardShowing = false;
    private LinearLayout loadingLayout;
    private ImageView loadingImg;
    private ProgressBar progressBarLeft, progressBarRight;
    private LinearLayout progressBarContainer;

    @Override
    public void stopCountDown() {
        try {
            if (handler != null && updateTimeTask != null) {
                handler.removeCallbacks(updateTimeTask);
                updateTimeTask = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "stopCountDown()异常: ", e);
        }
    }

    @Override
    public void createCountDown(int totalDuration) {
        try {
            stopCountDown();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            updateTimeTask = createUpdateTimeTask(totalDuration);
            handler.post(updateTimeTask);
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "多 Offer 倒计时功能异常 : ", e);
        }
    }

    /**
     * Builds the once-a-second tick. The countdown runs over one combined timeline: the first
     * offer uses its own position, the second adds the first duration. Example: totalDuration
     * 30000, firstDuration 12000, second at 5000 gives 17000, remaining (30000 - 17000) / 1000 =
     * 13, shown as "13s". Integer division truncates, so 500 ms left gives 0 and triggers
     * onTimeOver.
     */
    private Runnable createUpdateTimeTask(int totalDuration) {
        return new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                try {
                    // Until a player and the material exist, keep polling every second instead of
                    // ending the chain.
                    if (currentVideoPlayer == null || multiCreativeMaterial == null) {
                        if (handler != null) {
                            handler.postDelayed(this, 1000);
                        }
                        return;
                    }

                    int position = 0;
                    // A paused player leaves position at 0, so the label then shows the full total
                    // for the first stage, or total minus the first duration for the second.
                    boolean isPlaying = currentVideoPlayer.isPlaying();
                    if (isPlaying) {
                        position = currentVideoPlayer.getCurrentPosition();
                    }

                    int adjustedPosition;

                    if (currentOfferState == OFFER_STATE_FIRST_PLAYING) {
                        adjustedPosition = position;
                    } else if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
                        adjustedPosition =
                                position + multiCreativeMaterial.getFirstDuration();
                    } else {
                        adjustedPosition = 0;
                    }

                    long totalTime = totalDuration;
                    long remainingSeconds = (totalTime - adjustedPosition) / 1000;

                    // In the second stage, once the combined position reaches 60000 ms, onTimeOver
                    // fires on every tick, independent of the remaining-seconds branch below.
                    if (currentOfferState == OFFER_STATE_SECOND_PLAYING &&
                            adjustedPosition >= 60000 && callbacks != null) {
                        callbacks.onTimeOver();
                    }

                    // A negative remaining value, where the position runs past the total, updates
                    // nothing.
                    if (remainingSeconds >= 0 && countDownTime != null) {
                        if (remainingSeconds == 0) {
                            if (callbacks != null) {
                                callbacks.onTimeOver();
                            }
                        } else {
                            // Only the interstitial case (adClickCallback set) offers skipping,
                            // and only past AdConfig.SKIP_AFTER_MS on the combined position;
                            // canSkip is called again on every later tick.
                            if (adClickCallback != null
                                    && adjustedPosition > AdConfig.SKIP_AFTER_MS
                                    && callbacks != null) {
                                callbacks.canSkip();
                            }
                            countDownTime.setText(remainingSeconds + "s");
                        }
                    }

                    if (isPlaying) {
                        if (currentOfferState == OFFER_STATE_FIRST_PLAYING) {
                            int firstDuration = multiCreativeMaterial.getFirstDuration();
                            // Percent of the first video played: 6000 of 12000 gives 50. The
                            // result is capped at 100 before it is shown.
                            int firstProgress = (position * 100) / firstDuration;
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(Math.min(firstProgress, 100));
                            }
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(0);
                            }
                        } else if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
                            // During the second stage, the left bar stays full and the right bar
                            // tracks the second video.
                            if (progressBarLeft != null) {
                                progressBarLeft.setProgress(100);
                            }
                            int secondDuration = multiCreativeMaterial.getSecondDuration();
                            int secondProgress = (position * 100) / secondDuration;
                            if (progressBarRight != null) {
                                progressBarRight.setProgress(Math.min(secondProgress, 100));
                            }
                        }

                        // OM progress is reported only for the first offer; third-party PROGRESS
                        // below uses whichever offer is active.
                        if (currentOfferState == OFFER_STATE_FIRST_PLAYING) {
                            OmEventDispatcher.dispatch(
                                    "PROGRESS", omSession, 0, position,
                                    currentVideoPlayer, true, 0f
                            );
                        }

                        Object[] trackingData = getCurrentTrackingData();
                        if (trackingData != null) {
                            VastEventTracker.dispatch(
                                    "PROGRESS", (List) trackingData[0],
                                    (Double) trackingData[1], position,
                                    currentVideoPlayer, TAG
                            );
                        }
                    }

                    // Rescheduling only while playing means pause or completion ends the chain;
                    // doResumePlay or createCountDown starts it again.
                    if (handler != null && isPlaying) {
                        handler.postDelayed(this, 1000);
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + "多 Offer 计时系统处理出现异常: ", e);
                    // After an exception the tick retries in a second whether or not the player is
                    // playing.
                    if (handler != null) {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        };
    }

    /**
     * Returns [tracking list, price] for the active offer, which callers cast to List and Double.
     * The second offer's data is used only in SECOND_PLAYING; every other phase, including IDLE
     * and FINISHED, falls back to the first.
     */
    private Object[] getCurrentTrackingData() {
        if (multiCreativeMaterial == null) {
            return null;
        }

        if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
            return new Object[]{
                    multiCreativeMaterial.getSecondTrackingList(),
                    multiCreativeMaterial.getSecondPrice()
            };
        } else {
            return new Object[]{
                    multiCreativeMaterial.getFirstTrackingList(),
                    multiCreativeMaterial.getFirstPrice()
            };
        }
    }

    /**
     * Must run before the surface becomes available. Seeding both maps with false is what lets the
     * show and click callbacks fire; handleVideoClick and doShowCallBackAndReport skip keys that
     * are absent. clickMap is also handed to ResponseStore under responseId.
     */
    public void setAdData(String responseId, MultiCreativeMaterial multiCreativeMaterial) {
        this.responseId = responseId;
        this.multiCreativeMaterial = multiCreativeMaterial;
        showMap.put(responseId, false);
        clickMap.put(responseId, false);
        ResponseStore.register(responseId, clickMap);
    }

    public void setEndCardView(FrameLayout endCardFrame) {
        this.endCardFrame = endCardFrame;
    }

    /**
     * Runs after both players are set up. The end card receives the same clickMap and showMap, its
     * clicks are forwarded to adListener.onAdClick, and OM media events are attached only for a
     * VIDEO session. A failure here is only logged, so endCardHandler may be null, which changes
     * skip into the non-end-card path.
     */
    private void initEndCardView() {
        try {
            endCardHandler = new EndCardHandler(activity, endCardFrame);

            // 注入 AdChainMetrics 监控器给 EndCardHandler，实现监控数据共享
            endCardHandler.setMetricsAdChain(adChainMetrics);
            // 设置 EndCard 的 OmSDK
            if (null != omSession && omSession.getType() == OmSession.SessionType.VIDEO) {
                MediaEvents mediaEvents = omSession.getMediaEvents();
                if (mediaEvents != null) {
                    endCardHandler.setOmSdk(mediaEvents);
                }
            }
            endCardHandler.setAdData(multiCreativeMaterial, responseId, clickMap, showMap);
            endCardHandler.setOnEndCardClickCallback(new OnEndCardClickCallback() {
                @Override
                public void onEndCardClick() {
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                }
            });
            endCardHandler.preBuildEndCard();
        } catch (Exception e) {
            SdkLogger.error(TAG + "EndCard 资源 初始化异常: " + e);
        }
    }

    public void setListener(BXTemplateAd.BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void setProgressView(LinearLayout progressBarContainer, ProgressBar progressBarLeft, ProgressBar progressBarRight) {
        this.progressBarContainer = progressBarContainer;
        this.progressBarLeft = progressBarLeft;
        this.progressBarRight = progressBarRight;
    }

    /**
     * The sound switch passed here gets its listener at once, so muting only works for a switch
     * supplied through this method.
     */
    public void setVideoView(TextView countDownTime, CheckBox soundSwitch, ImageView videoCoverImg, TextureView textureView, LinearLayout loadingLayout, ImageView loadingImg) {
        this.countDownTime = countDownTime;
        this.soundSwitch = soundSwitch;
        this.videoCoverImg = videoCoverImg;
        this.textureView = textureView;
        this.loadingLayout = loadingLayout;
        this.loadingImg = loadingImg;
        setSoundSwitchListener();
    }

    /**
     * The countdown handler is bound to the main looper because the ticks update views.
     */
    public MultiCreativeHandler(Context context, Activity activity, CreativeHandlerCallback callbacks) {
        this.context = context;
        this.activity = activity;
        this.callbacks = callbacks;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setMetricsAdChain(AdChainMetrics adChainMetrics, AdTracker resourceMetrics) {
        this.adChainMetrics = adChainMetrics;
        this.resourceMetrics = resourceMetrics;
    }

    public void setOmSdk(OmSession omSession) {
        this.omSession = omSession;
    }

    public void setAdClickCallBack(AdClickCallback adClickCallback) {
        this.adClickCallback = adClickCallback;
    }

    @Override
    public void onActivityResume() {
        try {
            doResumePlay();
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityResume 异常: ", e);
        }
    }

    @Override
    public void onActivityPause() {
        try {
            doPausePlay();
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityPause 异常: ", e);
        }
    }

    /**
     * With handler nulled, a tick already in flight cannot reschedule, and createCountDown would
     * have to create a new handler.
     */
    @Override
    public void onActivityDestroy() {
        try {
            stopCountDown();
            // 释放并清理所有 VideoPlayer 引用
            if (firstVideoPlayer != null) firstVideoPlayer.release();
            if (secondVideoPlayer != null) secondVideoPlayer.release();
            firstVideoPlayer = null;
            secondVideoPlayer = null;
            handler = null;
            updateTimeTask = null;
            currentVideoPlayer =null;

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onActivityDestroy 异常: ", e);
        }
    }

    /**
     * Returns true when the close was consumed by switching offers or opening the end card, and
     * false to let the caller close. With the end card showing, close hides it and returns false.
     * For the interstitial case in the first stage, close moves to the second offer. In the second
     * stage, close ends playback for either ad type and opens the end card. Any other phase
     * returns false.
     */
    @Override
    public boolean onCloseClick() {
        try {
            if (isEndCardShowing) {
                SdkLogger.debug(TAG + "EndCard已显示，关闭时隐藏EndCard");
                if (endCardHandler != null) {
                    endCardHandler.hide();
                }
                isEndCardShowing = false;
                return false;
            }

            boolean isInterstitial = adClickCallback != null;

            if (isInterstitial && currentOfferState == OFFER_STATE_FIRST_PLAYING) {
                SdkLogger.debug(TAG + "插屏广告：第一个视频阶段点击关闭按钮，切换到第二个视频");
                if (progressBarLeft != null) {
                    progressBarLeft.setProgress(100);
                }
                switchToSecondOffer();
                return true;
            }

            if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
                SdkLogger.debug(TAG + (isInterstitial ? "插屏广告" : "激励视频") + "：第二个视频阶段点击关闭按钮，显示 EndCard");

                // The countdown is stopped together with the player so the label and progress stop
                // updating under the end card.
                if (currentVideoPlayer != null) {
                    currentVideoPlayer.stop();
                    stopCountDown();
                }

                if (progressBarRight != null) {
                    progressBarRight.setProgress(100);
                }

                if (secondVideoPlayer != null) {
                    secondVideoPlayer.release();
                    secondVideoPlayer = null;
                }

                currentOfferState = OFFER_STATE_FINISHED;
                playerLifecycleState = PLAYER_STATE_COMPLETED;

                if (soundSwitch != null) {
                    soundSwitch.setClickable(false);
                    ViewVisibility.hide(soundSwitch);
                }

                // Resetting the click flag lets the end card report its own single click.
                if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                    clickMap.put(responseId, false);
                }

                isEndCardShowing = true;

                if (endCardHandler != null) {
                    endCardHandler.show();
                }
                return true;
            }

            return false;

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onCloseClick 处理异常: ", e);
            return false;
        }
    }

    /**
     * Skip stops the current player and countdown up front, then branches. For the interstitial
     * case in the first stage it switches offers and returns; in the second stage it releases the
     * second player and falls through. Whenever an end card handler exists, the end card opens and
     * onTimeOver fires, even from the first stage when adClickCallback is null.
     */
    @Override
    public void onSkipClick() {
        try {
            if (isEndCardShowing) {
                SdkLogger.debug(TAG + "EndCard已显示，跳过按钮不处理");
                return;
            }

            if (currentVideoPlayer != null) {
                currentVideoPlayer.stop();
                stopCountDown();
            }

            boolean isInterstitial = adClickCallback != null;
            // The end card path is chosen by whether initEndCardView produced a handler, not by ad
            // type.
            boolean isIncentive = endCardHandler != null;

            if (isInterstitial) {
                if (currentOfferState == OFFER_STATE_FIRST_PLAYING) {
                    SdkLogger.debug(TAG + "插屏广告：第一个视频阶段点击跳过按钮，切换到第二个视频");
                    if (progressBarLeft != null) {
                        progressBarLeft.setProgress(100);
                    }
                    switchToSecondOffer();
                    return;
                }

                if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
                    if (progressBarRight != null) {
                        progressBarRight.setProgress(100);
                    }
                    if (secondVideoPlayer != null) {
                        secondVideoPlayer.release();
                        secondVideoPlayer = null;
                    }
                }
            }

            if (isIncentive) {
                SdkLogger.debug(TAG + "第二个视频阶段点击跳过按钮，显示 EndCard");
                this.currentVideoPlayer.stop();
                this.currentVideoPlayer=null;
                currentOfferState = OFFER_STATE_FINISHED;
                playerLifecycleState = PLAYER_STATE_COMPLETED;

                if (soundSwitch != null) {
                    soundSwitch.setClickable(false);
                    ViewVisibility.hide(soundSwitch);
                }

                if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                    clickMap.put(responseId, false);
                }

                isEndCardShowing = true;

                endCardHandler.show();
                if (callbacks != null) {
                    callbacks.onTimeOver();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "跳过按钮点击处理异常: ", e);
        }
    }

    /**
     * Entry point for playback once the surface exists. Order: OM LOADED, loading indicator, first
     * player with its source, second player without a source, then the end card. hasErrorOccurred
     * is checked between steps because playError reports and finishes the activity but does not
     * throw.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        SdkLogger.debug(TAG + "TextureView 可用,可以开始播放视频");
        // Missing views, callbacks or material fail at once; playError then finishes the activity
        // through callbacks.
        if (context == null || textureView == null || callbacks == null || multiCreativeMaterial == null) {
            playError("未发现有效资源,播放失败");
            return;
        }

        try {
            OmEventDispatcher.dispatch(
                    "LOADED", omSession, 0, 0,
                    null, true, 0f
            );

            showLoading();
            prepareFirstVideo();

            if (hasErrorOccurred) {
                return;
            }

            prepareSecondVideo();

            if (hasErrorOccurred) {
                return;
            }

            initEndCardView();

        } catch (Throwable e) {
            SdkLogger.error(TAG + "视频准备异常: " + e);
            playError("视频准备异常 : " + e);
        }
    }

    /**
     * Checked means muted. A toggle while paused sets the volume the player resumes with, and
     * doSoundLogic applies the checkbox state when the next playVideo starts. Any failure hides
     * the switch.
     */
    private void setSoundSwitchListener() {
        if (soundSwitch != null) {
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (currentVideoPlayer == null) {
                            return;
                        }

                        Object[] trackingData = getCurrentTrackingData();

                        if (isChecked) {
                            currentVideoPlayer.setVolume(0, 0);

                            if (trackingData != null) {
                                VastEventTracker.dispatch(
                                        "SOUND_CLOSE",
                                        (List) trackingData[0],
                                        (Double) trackingData[1],
                                        0, null, TAG
                                );
                            }
                        } else {
                            currentVideoPlayer.setVolume(1, 1);

                            if (trackingData != null) {
                                VastEventTracker.dispatch(
                                        "SOUND_OPEN",
                                        (List) trackingData[0],
                                        (Double) trackingData[1],
                                        0, null, TAG
                                );
                            }
                        }
                        // OM receives volume 0 when muted and 1 otherwise.
                        OmEventDispatcher.dispatch(
                                "VOLUME_CHANGE", omSession, 0,
                                0, null, true, isChecked ? 0f : 1f
                        );

                    } catch (Throwable e) {
                        ViewVisibility.hide(soundSwitch);
                    }
                }
            });
        }
    }

    /**
     * Prepare callback of the first player only. The first duration is recorded only from IDLE or
     * FIRST_COMPLETED, so a repeated prepare during FIRST_PLAYING keeps the stored value. The
     * countdown total comes from the material's total duration.
     */
    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer, int videoWidth, int videoHeight, int duration) {
        try {
            if (mediaPlayer == null) {
                SdkLogger.error(TAG + "MediaPlayer 为空");
                playError("MediaPlayer 为空");
                return;
            }
            currentVideoPlayer = firstVideoPlayer;

            if (textureView != null && videoCoverImg != null) {
                ViewVisibility.adjustVideoSize(textureView, videoWidth, videoHeight, videoCoverImg);
            }

            if (currentOfferState == OFFER_STATE_IDLE || currentOfferState == OFFER_STATE_FIRST_COMPLETED) {
                multiCreativeMaterial.setFirstDuration(duration);
                currentOfferState = OFFER_STATE_FIRST_PLAYING;
            }

            // The total, not the first duration alone, is the countdown length, so the label
            // counts across both offers.
            playVideo(firstVideoPlayer, multiCreativeMaterial.getTotalDuration());

        } catch (Throwable e) {
            SdkLogger.error(TAG + "第一个Offer视频准备完播放时出现异常 : " + e);
            playError("第一个Offer视频准备完播放时出现异常 : " + e);
        }
    }

    /**
     * Each click is recorded in metrics, then routed by phase; clicks in IDLE stop after the
     * metrics step.
     */
    @Override
    public void onVideoClick() {
        try {
            if (adChainMetrics != null) {
                adChainMetrics.reportClick(true);
            }

            if (currentOfferState == OFFER_STATE_FIRST_PLAYING ||
                    currentOfferState == OFFER_STATE_FIRST_COMPLETED) {
                onFirstVideoClick();

            } else if (currentOfferState == OFFER_STATE_SECOND_PLAYING ||
                    currentOfferState == OFFER_STATE_SECOND_COMPLETED ||
                    currentOfferState == OFFER_STATE_FINISHED) {
                onSecondVideoClick();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "处理多 Offer 点击异常: ", e);
        }
    }

    private void onFirstVideoClick() {
        if (multiCreativeMaterial == null) {
            return;
        }

        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks =
                multiCreativeMaterial.getFirstVideoClicks();

        if (videoClicks != null) {
            handleVideoClick(videoClicks, multiCreativeMaterial.getFirstPrice(), "第一个 Offer");
        }
    }

    private void onSecondVideoClick() {
        if (multiCreativeMaterial == null) {
            return;
        }

        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks =
                multiCreativeMaterial.getSecondVideoClicks();

        if (videoClicks != null) {
            handleVideoClick(videoClicks, multiCreativeMaterial.getSecondPrice(), "第二个 Offer");
        }
    }

    /**
     * The listener callback, click tracking and OM click fire once per stage, when the flag goes
     * from false to true. The click-through URL opens on every click. If anything throws, the
     * catch still fires onAdClick once when the flag is still false.
     */
    private void handleVideoClick(VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks,
                                  double price, String offerName) {
        try {
            if (multiCreativeMaterial == null || videoClicks == null) {
                return;
            }

            // Boolean.FALSE.equals treats a missing or null value as "already clicked", so a
            // responseId never passed to setAdData reports no click.
            if (clickMap != null && clickMap.containsKey(responseId) && Boolean.FALSE.equals(clickMap.get(responseId))) {
                clickMap.put(responseId, true);

                if (adListener != null) {
                    adListener.onAdClick();
                }

                TrackingReporter.reportClicks(
                        videoClicks.getClickTrackingList(),
                        price,
                        TAG
                );
                OmEventDispatcher.dispatch(
                        "CLICK", omSession, 0, 0,
                        null, true, 0f
                );
            }

            String clickThrough = videoClicks.getClickThrough();
            if (!TextUtils.isEmpty(clickThrough)) {
                AdViewHelper.openUrl(
                        activity,
                        clickThrough,
                        adClickCallback,
                        adChainMetrics,
                        1,
                        ""
                );
                SdkLogger.debug(TAG + "点击" + offerName + "，处理点击跳转");
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG + "处理" + offerName + "点击异常: " + e);
            if (adListener != null && clickMap != null &&
                    clickMap.containsKey(responseId) && Boolean.FALSE.equals(clickMap.get(responseId))) {
                try {
                    clickMap.put(responseId, true);
                    adListener.onAdClick();
                } catch (Throwable e2) {
                    ErrorReporter.report(TAG + "异常情况下 onAdClick 回调异常: ", e2);
                }
            }
        }
    }

    /**
     * Both players route completion here. A first-stage completion reports COMPLETE to OM, to
     * tracking and to metrics for the first offer, then switches offers. A second-stage completion
     * goes to onSecondVideoCompletion. Completions in any other phase, such as after skip set
     * FINISHED, are ignored.
     */
    @Override
    public void onVideoCompletion(MediaPlayer mediaPlayer) {
        try {
            if (multiCreativeMaterial == null) {
                SdkLogger.error(TAG + "multiCreativeMaterial 为空，无法处理播放完成");
                return;
            }

            if (currentOfferState == OFFER_STATE_FIRST_PLAYING) {
                SdkLogger.debug(TAG + "第一个Offer播放完成，准备切换到第二个Offer");
                currentOfferState = OFFER_STATE_FIRST_COMPLETED;
                if (progressBarLeft != null) {
                    progressBarLeft.setProgress(100);
                }

                OmEventDispatcher.dispatch(
                        "COMPLETE", omSession, 0,0,
                        null, true, 0f
                );
                VastEventTracker.dispatch(
                        "COMPLETE",
                        multiCreativeMaterial.getFirstTrackingList(),
                        multiCreativeMaterial.getFirstPrice(),
                        0,
                        null,
                        TAG
                );
                if (adChainMetrics != null) {
                    adChainMetrics.onPlayComplete();
                }
                switchToSecondOffer();
                return;
            }

            if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
                onSecondVideoCompletion();
            }

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "多 Offer 视频播放完成处理异常: ", e);
        }
    }

    /**
     * Marks the ad finished, so the tick sees a stopped player and ends. It then fires onTimeOver,
     * hides the sound switch, fires onAdVideoEnd, reports the second offer's COMPLETE, resets the
     * click flag and shows the end card. If any step throws, onAdVideoEnd is still attempted so
     * the listener always hears the end.
     */
    private void onSecondVideoCompletion() {
        try {
            if (multiCreativeMaterial == null) {
                SdkLogger.error(TAG + "multiCreativeMaterial 为空，无法处理第二个Offer完成");
                return;
            }

            currentOfferState = OFFER_STATE_FINISHED;
            playerLifecycleState = PLAYER_STATE_COMPLETED;
            if (progressBarRight != null) {
                progressBarRight.setProgress(100);
            }

            if (adChainMetrics != null) {
                adChainMetrics.onPlayComplete();
            }

            if (callbacks != null) {
                callbacks.onTimeOver();
            }

            if (soundSwitch != null) {
                soundSwitch.setClickable(false);
                ViewVisibility.hide(soundSwitch);
            }

            if (adListener != null) {
                adListener.onAdVideoEnd();
            }

            VastEventTracker.dispatch(
                    "COMPLETE",
                    multiCreativeMaterial.getSecondTrackingList(),
                    multiCreativeMaterial.getSecondPrice(),
                    0,
                    null,
                    TAG
            );

            if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                clickMap.put(responseId, false);
            }

            // 第二个视频播放完成后显示 EndCard
            if (endCardHandler != null) {
                endCardHandler.show();
            }

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "第二个Offer播放完成处理异常: ", e);
            if (adListener != null) {
                try {
                    adListener.onAdVideoEnd();
                } catch (Throwable e2) {
                    ErrorReporter.report(TAG + "异常情况下 onAdVideoEnd 回调异常: ", e2);
                }
            }
        }
    }

    /**
     * Only the first error while idle or playing is reported, and it stops the countdown; errors
     * after completion or after a prior error are swallowed. Every path returns true.
     */
    @Override
    public boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            if (playerLifecycleState == PLAYER_STATE_IDLE || playerLifecycleState == PLAYER_STATE_PLAYING) {
                stopCountDown();
                playError("视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playerLifecycleState);
                playerLifecycleState = PLAYER_STATE_ERROR;
            }

            return true;
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "onVideoError 异常: ", e);
            return true;
        }
    }

    /**
     * One-shot failure path: it records AD_SHOW_FAILED in metrics, notifies
     * adListener.onVideoError, then finishes the activity via callbacks. If that sequence throws,
     * the catch repeats the listener call and the finish so the screen still closes.
     */
    public void playError(String msg) {
        try {
            if (hasErrorOccurred) {
                return;
            }
            hasErrorOccurred = true;
            SdkLogger.error(TAG + msg);

            if (adChainMetrics != null) {
                AdError adError =
                        AdError.create(BxErrorCode.AD_SHOW_FAILED, TAG + msg);
                adChainMetrics.reportError(adError);
            }

            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable e) {
                    SdkLogger.error(TAG + "onVideoError 回调异常: " + e);
                }
            }

            if (callbacks != null) {
                callbacks.finishActivity();
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG + "playError()出现异常: " + e + " ,msg: " + msg);

            if (adListener != null) {
                try {
                    adListener.onVideoError();
                } catch (Throwable e2) {
                    ErrorReporter.report(TAG + "异常情况下 onVideoError 回调异常: ", e2);
                }
            }

            if (callbacks != null) {
                callbacks.finishActivity();
            }
        }
    }

    /**
     * Has two parts. Show callbacks (onAdShow, onAdVideoStart, OM PLAY_STATE) fire once per
     * responseId through showMap, so only the first playVideo triggers them. Impression, win
     * notice and START are reported on every call for the active offer, so each of the two offers
     * gets its own.
     */
    private void doShowCallBackAndReport(int totalDuration) {
        try {
            if (showMap != null && showMap.containsKey(responseId) && !showMap.get(responseId)) {
                showMap.put(responseId, true);

                if (adListener != null) {
                    if (adChainMetrics != null) {
                        adChainMetrics.reportShow();
                    }
                    try {
                        adListener.onAdShow();
                        adListener.onAdVideoStart();
                    } catch (Throwable e) {
                        SdkLogger.error(TAG + "onAdShow 回调异常: " + e);
                    }

                    OmEventDispatcher.dispatch(
                            "PLAY_STATE", omSession, totalDuration,0,
                            null, true, 0f
                    );
                } else if (adChainMetrics != null) {
                    AdError adError = AdError.create(
                            BxErrorCode.AD_SHOW_FAILED,
                            TAG + "adListener 为空，无法回调开发者"
                    );
                    adChainMetrics.reportError(adError);
                }
            }

            if (multiCreativeMaterial != null) {
                VAST.Ad.InLine inLine;
                AdData.BidResponse.SeatBid.Bid ad;

                // Second-offer assets are chosen only in SECOND_PLAYING, which switchToSecondOffer
                // sets before the second player prepares.
                if (currentOfferState == OFFER_STATE_SECOND_PLAYING) {
                    inLine = multiCreativeMaterial.getSecondInLine();
                    ad = multiCreativeMaterial.getSecondAd();
                } else {
                    inLine = multiCreativeMaterial.getFirstInLine();
                    ad = multiCreativeMaterial.getFirstAd();
                }

                if (ad != null) {
                    double price = ad.getPrice();
                    String burl = ad.getBurl();
                    ImpressionReporter.report(price, burl, TAG+"三方");
                }

                // The impression price falls back to 0 when the bid is missing.
                if (inLine != null) {
                    TrackingReporter.reportImpressions(
                            inLine.getImpList(),
                            ad != null ? ad.getPrice() : 0,
                            TAG
                    );
                }
            }

            Object[] trackingData = getCurrentTrackingData();
            if (trackingData != null) {
                VastEventTracker.dispatch(
                        "START",
                        (List) trackingData[0],
                        (Double) trackingData[1],
                        0,
                        null,
                        TAG
                );
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG + "doShowCallBackAndReport 异常: " + e);
            playError("doShowCallBackAndReport 异常: " + e);
        }
    }

    /**
     * Acts only while PLAYING and the player is really playing. The tick is removed but its
     * reference is kept, so doResumePlay can post the same runnable again.
     */
    private void doPausePlay() {
        if (playerLifecycleState != PLAYER_STATE_PLAYING) {
            return;
        }

        if (currentVideoPlayer != null && currentVideoPlayer.isPlaying()) {

            currentVideoPlayer.pause();

            if (handler != null && updateTimeTask != null) {
                handler.removeCallbacks(updateTimeTask);
            }

            SdkLogger.info(TAG+"视频暂停播放");
            Object[] trackingData = getCurrentTrackingData();
            if (trackingData != null) {
                VastEventTracker.dispatch(
                        "PAUSE", (List) trackingData[0],
                        (Double) trackingData[1], 0, null, TAG
                );
            }

            OmEventDispatcher.dispatch(
                    "PAUSE", omSession, 0,
                    0, null, true, 0f
            );
        }
    }

    /**
     * Reposts the saved tick, which then reschedules itself while the player plays; a countdown
     * cleared by stopCountDown is not revived.
     */
    private void doResumePlay() {
        if (playerLifecycleState != PLAYER_STATE_PLAYING) {
            return;
        }

        if (currentVideoPlayer != null && !currentVideoPlayer.isPlaying()) {
            currentVideoPlayer.resume();
            if (updateTimeTask != null && handler != null) {
                handler.post(updateTimeTask);
            }
            SdkLogger.info(TAG+"视频继续播放");

            Object[] trackingData = getCurrentTrackingData();
            if (trackingData != null) {
                VastEventTracker.dispatch("RESUME", (List) trackingData[0],
                        (Double) trackingData[1], 0, null, TAG
                );
            }

            OmEventDispatcher.dispatch(
                    "RESUME", omSession, 0,
                    0, null, true, 0f
            );
        }
    }

    /**
     * Public wrapper matching onActivityPause, so a failure is reported rather than thrown to the
     * caller.
     */
    public void pausePlay() {
        try {
            doPausePlay();
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "pausePlay 异常: ", e);
        }
    }

    /**
     * Public wrapper matching onActivityResume.
     */
    public void resumePlay() {
        try {
            doResumePlay();
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "resumePlay 异常: ", e);
        }
    }

    /**
     * Shown before the first player prepares; playVideo hides it once playback has started.
     */
    private void showLoading() {
        try {
            if (loadingLayout != null) {
                ViewVisibility.show(loadingLayout);
            }
            if (loadingImg != null && context != null) {
                ImageLoader.loadLoadingAnimation(context, loadingImg);
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "showLoading()异常: ", e);
        }
    }

    private void hideLoading() {
        try {
            if (loadingLayout != null) {
                ViewVisibility.hide(loadingLayout);
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "hideLoading()异常: ", e);
        }
    }

    /**
     * Creates the second player on the same surface texture, with its listener but no source.
     * switchToSecondOffer supplies the source, whose prepare leads to secondVideoPrepared. Errors
     * from this player are logged here and, like the first player's, go through onVideoError.
     */
    private void prepareSecondVideo() {
        try {
            if (multiCreativeMaterial == null) {
                SdkLogger.error(TAG + "multiOfferMaterial 为空，无法准备第二个视频");
                return;
            }

            secondVideoPlayer = new VideoPlayer(context);

            if (textureView != null && textureView.getSurfaceTexture() != null) {
                secondVideoPlayer.setSurfaceTexture(textureView.getSurfaceTexture());
            }

            secondVideoPlayer.setListener(new VideoPlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer, int videoWidth, int videoHeight, int duration) {
                    secondVideoPrepared(mediaPlayer, videoWidth, videoHeight, duration);
                }

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completion goes through the shared handler, which dispatches on
                    // currentOfferState.
                    onVideoCompletion(mediaPlayer);
                }

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    SdkLogger.error(TAG + "第二个Offer视频准备错误: what=" + what + ", extra=" + extra);
                    return onVideoError(mediaPlayer, what, extra);
                }

                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }

                @Override
                public void onResumeDownloadProgress(long downloadedBytes, long totalBytes, int percentage) {

                }

                @Override
                public void onResumeDownloadStateChanged(boolean isResumable) {

                }
            });

        } catch (Throwable e) {
            ErrorReporter.report(TAG + "准备第二个 Offer 视频异常: ", e);
        }
    }

    /**
     * Prepare callback of the second player. If close or skip has already opened the end card, the
     * video is not started. The second duration is stored before the total is read, so the
     * countdown total reflects it.
     */
    private void secondVideoPrepared(MediaPlayer mediaPlayer, int videoWidth, int videoHeight, int duration) {
        if (mediaPlayer != null) {
            try {
                if (isEndCardShowing) {
                    SdkLogger.debug(TAG + "EndCard已显示，第二个视频准备完成但不播放");
                    return;
                }
                currentVideoPlayer = secondVideoPlayer;
                if (textureView != null && videoCoverImg != null) {
                    ViewVisibility.adjustVideoSize(textureView, videoWidth, videoHeight, videoCoverImg);
                }

                multiCreativeMaterial.setSecondDuration(duration);
                int totalDuration = multiCreativeMaterial.getTotalDuration();
                playVideo(secondVideoPlayer, totalDuration);
            } catch (Throwable e) {
                ErrorReporter.report(TAG + "第二个Offer视频准备完播放时出现异常 : ", e);
                if (callbacks != null) {
                    playError("第二个Offer视频准备完播放时出现异常 : " + e);
                }
            }
        }
    }

    /**
     * Order: show the progress bars, mark PLAYING, start the metrics, start the player, start the
     * countdown, hide loading, report show and impressions, then apply sound. Applying sound after
     * the start carries the checkbox's mute state over to each new player.
     */
    private void playVideo(VideoPlayer videoPlayer, int totalDuration) {
        try {
            ViewVisibility.show(progressBarContainer);

            if (videoPlayer != null) {
                playerLifecycleState = PLAYER_STATE_PLAYING;
                if (adChainMetrics != null) {
                    adChainMetrics.onPlayStart();
                }

                if (resourceMetrics != null) {
                    resourceMetrics.start();
                }

                videoPlayer.start();
                createCountDown(totalDuration);
                hideLoading();
                doShowCallBackAndReport(totalDuration);
                doSoundLogic(videoPlayer);
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG + "开始播放视频异常: " + e);
            playError("开始播放视频异常: " + e);
        }
    }

    /**
     * Copies the checkbox state onto the new player: checked mutes and reports SOUND_CLOSE,
     * unchecked unmutes and reports SOUND_OPEN, and with no switch the volume is left alone. Runs
     * for each offer, so each reports its own sound event.
     */
    private void doSoundLogic(VideoPlayer videoPlayer) {
        try {
            if (soundSwitch != null) {
                ViewVisibility.show(soundSwitch);
            }

            Object[] trackingData = getCurrentTrackingData();
            if (soundSwitch != null && soundSwitch.isChecked()) {
                videoPlayer.setVolume(0, 0);
                if (trackingData == null) {
                    return;
                }
                VastEventTracker.dispatch(
                        "SOUND_CLOSE", (List) trackingData[0],
                        (Double) trackingData[1], 0, null, TAG
                );
            } else if (soundSwitch == null) {
                return;
            } else {
                videoPlayer.setVolume(1, 1);
                if (trackingData == null) {
                    return;
                }
                VastEventTracker.dispatch(
                        "SOUND_OPEN", (List) trackingData[0],
                        (Double) trackingData[1], 0, null, TAG
                );
            }

        } catch (Throwable e) {
            if (soundSwitch != null) {
                ViewVisibility.hide(soundSwitch);
            }
        }
    }

    /**
     * Releases the first player, ignoring release errors, and resets the click flag so the second
     * offer can report one click. The second player then gets its source. SECOND_PLAYING is set
     * now, before the second prepare, so ticks, tracking and impression selection already use the
     * second offer. The lifecycle goes back to IDLE, so pause and resume do nothing until the
     * second video starts.
     */
    private void switchToSecondOffer() {
        try {
            if (firstVideoPlayer != null) {
                try {
                    firstVideoPlayer.release();
                } catch (Throwable e) {
                    SdkLogger.error(TAG + "释放第一个 VideoPlayer 异常: " + e);
                }
                firstVideoPlayer = null;
            }

            if (clickMap != null && !TextUtils.isEmpty(responseId)) {
                clickMap.put(responseId, false);
            }

            if (secondVideoPlayer != null) {
                secondVideoPlayer.setSource(
                        multiCreativeMaterial.getSecondVideoUrl(),
                        multiCreativeMaterial.getSecondVideoFile()
                );

                currentOfferState = OFFER_STATE_SECOND_PLAYING;
                playerLifecycleState = PLAYER_STATE_IDLE;
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG + "切换到第二个 Offer 异常: " + e);
            playError("切换到第二个 Offer 异常: " + e);
        }
    }

    /**
     * Needs the TextureView's surface texture, which exists once onSurfaceTextureAvailable has
     * fired. The first player's callbacks route to this handler's prepare, completion and error
     * methods, and setSource hands it the first offer's URL and file. Only Exception is caught
     * here.
     */
    private void prepareFirstVideo() {
        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture == null) {
                SdkLogger.error(TAG + "SurfaceTexture 为空，无法准备视频");
                if (callbacks != null) {
                    playError("SurfaceTexture 为空");
                }
                return;
            }
            SdkLogger.debug(TAG + "开始准备第一个 Offer 视频");

            firstVideoPlayer =new VideoPlayer(context);
            firstVideoPlayer.setSurfaceTexture(surfaceTexture);
            firstVideoPlayer.setListener(new VideoPlayerListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer, int videoWidth, int videoHeight,int duration) {
                    onVideoPrepared(mediaPlayer, videoWidth, videoHeight,duration);
                }

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onVideoCompletion(mediaPlayer);
                }

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Errors from either player go through onVideoError, and from there to
                    // playError.
                    return onVideoError(mediaPlayer, what, extra);
                }

                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }

                @Override
                public void onResumeDownloadProgress(long downloadedBytes, long totalBytes, int percentage) {

                }

                @Override
                public void onResumeDownloadStateChanged(boolean isResumable) {

                }
            });

            firstVideoPlayer.setSource(
                    multiCreativeMaterial.getFirstVideoUrl(),
                    multiCreativeMaterial.getFirstVideoFile()
            );

        } catch (Exception e) {
            SdkLogger.error(TAG + "第一个Offer视频准备时发生异常 : " + e);
            if (callbacks != null) {
                playError("第一个Offer视频准备时发生异常 : " + e);
            }
        }
    }
}
