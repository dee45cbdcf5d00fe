/*
 * Shows a VAST video banner and plays it muted inside a TextureView, sending VAST tracking, OM SDK
 * and listener callbacks along the way. show() stores the request data on the main thread, then
 * runs initView, initData and initEvent in that order. Playback is gated twice: the surface
 * becoming available starts preparing the MediaPlayer, and both the prepared callback and the
 * first visible layout call startPlaybackIfReady, which only proceeds once videoPrepared and
 * pageExposed are both true. A one-second main-thread timer then reports quartiles. Completion or
 * error swaps the video for a first-frame cover image and releases the player.
 */
package com.alsatro.sdk.banner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.splash.ExposureCache;
import com.alsatro.sdk.stub.TemplateAdStub;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.UriUtils;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.verification.OmVerificationInfo;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.io.File;
import java.util.List;

// 标准vast
public class BannerVideoAd implements TextureView.SurfaceTextureListener {
    /**
     * Prepended to every log and error report from this class, so all its messages share one
     * prefix.
     */
    public final String logPrefix = "Banner视频->";

    // 请求上下文
    public Context context;
    // 页面实例化的结果->视图容器
    public View rootView;
    /**
     * All view fields below are filled by initView from the inflated layout and stay null until
     * show() has run.
     */
    public FrameLayout videoContainer;
    public TextureView textureView;
    public ImageView coverImage;
    public ImageView closeButton;
    public TextView titleView;
    public TextView descView;
    public TextView logoView;

    // 请求响应数据
    public TemplateAdStub bannerAd;
    /**
     * The VAST InLine element; initData reads its creatives, and its impression list is reported
     * on the first valid show.
     */
    public VAST.Ad.InLine inLine;
    /**
     * Bid data: supplies the title and description text, the billing URL and whether OM
     * measurement is enabled.
     */
    public AdData.BidResponse.SeatBid.Bid bid;

    // 有效资源
    public String videoUrl;
    /**
     * When this file exists it is played before videoUrl, and it is also used for the cover frame.
     */
    public File localFile;

    // 广告生命周期回调监听器
    public AdChainMetrics chainMetrics;
    /**
     * Receives render start, success and failure; set by the constructor or setListeners.
     */
    public AdTracker adTracker;

    // 广告行为回调
    public BXTemplateAd.AdListener adListener;

    // OMSDK
    public OmSession omSession;
    // 播放进度打点->Vast<Linear>
    public VAST.Ad.InLine.Creatives.Creative.Linear linear;
    /**
     * Tracking list of the linear creative chosen in initData; it stays null when no creative has
     * tracking events, and TrackingReporter receives it as is.
     */
    public List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingEvents = null;

    // 核心播放控制 + 四分位打点状态 [视频总时长 :double]
    public MediaPlayer mediaPlayer;
    // The player's output surface; released with the player.
    public Surface surface;
    // 播放状态: 10 未开始, 11 播放中, 12 播放完成, 13 播放异常
    public int playState = 10;
    /**
     * Duration supplied from outside through setVideoDuration and passed to every TrackingReporter
     * call; the quartile timer uses the player's own duration instead.
     */
    public double videoDuration = 0;
    /**
     * The three quartile flags are never reset here, so each quartile is reported at most once for
     * the life of this instance.
     */
    public boolean firstQuartileSent = false;
    public boolean midpointSent = false;
    public boolean thirdQuartileSent = false;

    // 核心播放控制辅助
    public String responseId = "";
    // 倒计时控制
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress task created by startProgressTimer; pause removes it from mainHandler and resume
     * posts it again.
     */
    public Runnable timerTask;
    public long startTime = 0;
    /**
     * Together with startTime, this bounds the window in which the first playback still counts as
     * a valid impression; show() overwrites both.
     */
    public long endTime = AdConfig.VAST_DEFAULT_TIME_DIFFERENCE;
    /**
     * Requested container size in pixels; initView applies it only when both values are positive,
     * and videoHeight is also passed to adjustVideoSize.
     */
    public int videoWidth;
    public int videoHeight;
    // UI 交互控制
    public LinearLayout loadingLayout;

    // 页面相关状态 -> 确保 页面已曝光 + 视频准备完成 → 才播放
    public boolean pageExposed = false;
    /**
     * Set by the prepared listener. Playback starts only when this and pageExposed are both true,
     * whichever becomes true second.
     */
    public boolean videoPrepared = false;
    // 缓存 view appear 状态（去重上报）
    public boolean viewAppearReported;
    // The first-exposure listener; destroy() removes it if the banner was never shown.
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    // Web重定向时暂停播放,页面重新获得焦点后恢复播放
    public AdClickCallback pageStopListener = new AdClickCallback() {
        @Override
        public void onStop() {
            // Pausing happens immediately; the focus listener is attached 100 ms later and removes
            // itself on the first focus gain, so each onStop resumes the video at most once.
            try {
                if (videoContainer != null) {
                    // 延迟 100ms 后监听窗口焦点
                    PlatformSdk.MainHandlerHolder.get().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoContainer.getViewTreeObserver()
                                    .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                                        @Override
                                        public void onWindowFocusChanged(boolean hasFocus) {
                                            // Focus loss is only logged; the listener stays
                                            // attached until focus comes back.
                                            try {
                                                SdkLogger.debug(logPrefix +"======页面焦点发生变化====== " + hasFocus);
                                                if (hasFocus) {
                                                    if (videoContainer != null)
                                                        videoContainer.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                                                    resumeVideo();
                                                }
                                            } catch (Throwable e) {
                                                ErrorReporter.report(logPrefix+"页面焦点处理异常:", e);
                                            }
                                        }
                                    });
                        }
                    }, 100);
                    pauseVideo();
                }
            } catch (Throwable e) {
                ErrorReporter.report(logPrefix+"Web重定向暂停计时后,监测焦点出现异常 : ", e);
            }
        }
    };

    /**
     * Listeners can also be replaced later through setListeners.
     */
    public BannerVideoAd(AdChainMetrics chainMetrics, AdTracker adTracker) {// 广告生命周期监听器->用于返回广告的状态
        this.chainMetrics = chainMetrics;
        this.adTracker = adTracker;
    }

    // =============================TextureView监听器======================================
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // 视频已播放完成时,不再重新播放
        if (playState == 12) return;
        // Each time the surface becomes available, a new MediaPlayer is created and preparation
        // runs again, unless the video has already completed.
        SdkLogger.debug(logPrefix+"TextureView 可用,可以开始播放视频");
        startPlayback();
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself when it is destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // 销毁广告页面
    public void destroy() {
        // The order matters: the player release is queued first, and then the OM session is
        // finished and the shared exposure entries for responseId are dropped. Dropping those
        // entries means a later play or click under the same id triggers no show or click
        // callbacks.
        try {
            SdkLogger.warn(logPrefix+"开始执行页面销毁方法");
            // 重置上报状态
            viewAppearReported = false;
            // 停止播放资源
            releasePlayer();

            // Finishing the session and clearing the field lets a later close click skip finishing
            // it a second time.
            if (omSession != null) {
                OmSessionFactory.finishSession(omSession);
                omSession = null;
            }
            // Both ExposureCache maps are keyed by responseId: one tracks whether the click was
            // reported, the other whether the show was reported.
            if (!TextUtils.isEmpty(responseId)) {// 移除广告展示/点击缓存状态
                if (ExposureCache.responseStateRegistry != null)
                    ExposureCache.responseStateRegistry.remove(responseId);
                if (ExposureCache.responseStates != null)
                    ExposureCache.responseStates.remove(responseId);
                responseId = "";
            }

            // 置空根视图
            if (rootView != null) rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            this.rootView = null;
            // ------------ 重置页面状态 ------------
            this.pageExposed = false;
            this.videoPrepared = false;

            // 释放 adapter/template 持有的引用
            this.bannerAd = null;
            this.inLine = null;
            this.bid = null;

            // 释放视频资源路径
            this.videoUrl = null;
            this.localFile = null;
            this.adListener = null;

            this.linear = null;

            // playState, quartile flags, endTime and the view fields are not reset here.
            this.startTime = 0;
        } catch (Throwable t) {
            ErrorReporter.report(logPrefix+"页面销毁异常: ", t);
        }
    }

    /**
     * 恢复视频播放
     */
    public final void resumeVideo() {
        try {
            // Only acts while playing (state 11). A video that has not started, has completed or
            // has failed is left alone, and no resume event is sent.
            if (playState != 11) return;
            // The timer task is posted again only when the player was actually paused, so the
            // one-second chain is not doubled. The resume event below is reported whenever the
            // state is 11.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start(); // 从上次暂停位置继续播放

                if (mainHandler != null && timerTask != null) mainHandler.post(timerTask);
                SdkLogger.info(logPrefix+"视频继续播放");
            }
            TrackingReporter.reportResume(trackingEvents, videoDuration, logPrefix);
            if (omSession != null)
                omSession.resume();
        } catch (Throwable t) {
            ErrorReporter.report(logPrefix+"视频恢复异常: ", t);
        }
    }

    /**
     * 暂停播放
     */
    public final void pauseVideo() {
        try {
            // Same state-11 gate as resumeVideo; removing the timer stops quartile and OM progress
            // ticks while the player is paused.
            if (playState != 11) return;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (mainHandler != null && timerTask != null)
                    mainHandler.removeCallbacks(timerTask);
                SdkLogger.info(logPrefix+"视频暂停播放");
            }
            TrackingReporter.reportPause(trackingEvents, videoDuration, logPrefix);
            if (omSession != null)
                omSession.pause();
        } catch (Throwable t) {
            ErrorReporter.report(logPrefix+"视频暂停异常: ", t);
        }
    }

    /**
     * 停止播放并释放资源
     */
    public final void releasePlayer() {
        try {
            // Release is posted to the main handler rather than done inline, so mediaPlayer stays
            // non-null until that message runs. A new player assigned in between would be the one
            // released.
            if (mediaPlayer != null) {
                if (mainHandler==null) mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(()->{
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                            if (surface != null) surface.release();
                        }
                    } catch (Throwable t) {
                        ErrorReporter.report(logPrefix + "资源释放异常: ", t);
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.report(logPrefix + "视频停止播放异常: ", e);
        }
    }

    /**
     * 方法功能描述：Template页面类-视频播放完成后，设置页面第一帧图片
     */
    public final void loadCoverImage() {
        // Used after completion or an error to replace the video surface with a still image.
        try {
            if (context == null || coverImage == null) {
                SdkLogger.warn(logPrefix + "加载第一帧图片失败,view为空");
                return;
            }
            // Local cache takes priority; the URL is only used when the file is missing. With
            // neither source available, nothing is shown.
            if (localFile != null && localFile.exists()) {
                // 加载本地视频第一帧 -> 显示图片作为封面
                ImageLoader.loadLocalVideoFrame(context, localFile, coverImage, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        SdkLogger.warn(logPrefix + "加载本地视频第一帧图片成功");
                        // The cover gets the same click handling as the video container so the ad
                        // stays clickable after the video stops.
                        bindClickListener(coverImage);
                        ViewVisibility.show(coverImage);
                        ViewVisibility.hide(textureView);
                        return false;
                    }

                    @Override
                    public boolean onFailed(String errorMsg) {
                        SdkLogger.warn(logPrefix + "加载本地视频第一帧图片失败");
                        return false;
                    }
                });
            } else if (!TextUtils.isEmpty(videoUrl)) {
                // 加载网络视频第一帧 -> 显示图片作为封面
                ImageLoader.loadNetworkVideoFrame(context, videoUrl, coverImage, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public boolean onSuccess() {
                        SdkLogger.warn(logPrefix + "加载网络视频第一帧图片成功");
                        bindClickListener(coverImage);
                        ViewVisibility.show(coverImage);
                        ViewVisibility.hide(textureView);
                        return false;
                    }

                    @Override
                    public boolean onFailed(String errorMsg) {
                        SdkLogger.warn(logPrefix + "加载网络视频第一帧图片失败");
                        return false;
                    }
                });
            }
        } catch (Throwable e) {
            ErrorReporter.report(logPrefix + "加载足厚一帧图片异常: ", e);
        }
    }

    /**
     * 方法功能描述：Template页面类-停止倒计时
     */
    public final void stopTimer() {
        // Clearing mainHandler as well as the task means later pause, resume and release calls
        // skip their handler work or create a new handler.
        try {
            if (mainHandler != null && timerTask != null) {
                mainHandler.removeCallbacks(timerTask);
                mainHandler = null;
                timerTask = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(logPrefix + "stopTimer()异常: ", e);
        }
    }

    /**
     * 方法名称：playError<br>
     * 功能描述：视频播放错误
     */
    public final void onPlayError(String errorMsg) {
        // State 13 blocks later pause and resume calls and keeps onSurfaceTextureAvailable free to
        // try again, because only state 12 blocks it.
        try {
            // 将播放state置为播放异常
            playState = 13;
            // 回调渲染失败
            if (adTracker != null) {
                AdError bxError = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, errorMsg);
                adTracker.onRenderFail(bxError);
            }
            SdkLogger.warn(logPrefix + errorMsg);
            // 显示第一帧
            loadCoverImage();
            // 释放播放器
            releasePlayer();
        } catch (Throwable e) {
            ErrorReporter.report(logPrefix + "playError处理异常: ", e);
        }
    }

    /**
     * 上报广告页面曝光埋点(去重,仅上报一次)
     */
    public final void reportAppear(View rootView) {
        try {
            // The viewAppearReported flag makes this fire at most once until destroy() resets it,
            // even though it is called from a layout listener that can run repeatedly.
            if (!viewAppearReported && chainMetrics != null && rootView != null) {
                // 1. 检查 View 是否在 Window 上显示 2. 判断 View 在窗口中是否有实际可见区域
                if (rootView.isShown() && rootView.getGlobalVisibleRect(new Rect())) {
                    viewAppearReported = true;
                    chainMetrics.reportViewAppear();
                }
            }
        } catch (Throwable e) {
            SdkLogger.warn(logPrefix+"reportAdViewAppear 异常: " + e.getMessage());
        }
    }

    /**
     * 方法名称：initView<br>
     * 功能描述：初始化视频/图层/按钮/遮罩View
     */
    public final void initView() {
        // Any failure outside the inner OM block ends in onPlayError, which reports a render
        // failure and tries to show the cover.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent; the root is handed to the template later in show().
            rootView = inflater.inflate(R.layout.bx_ads_banner_video, null);

            videoContainer = rootView.findViewById(R.id.bx_ads_banner_video_parent);
            closeButton = rootView.findViewById(R.id.bx_ads_banner_video_close);
            textureView = rootView.findViewById(R.id.bx_ads_banner_video_view);
            // Registering the listener here is what later triggers startPlayback once the surface
            // exists.
            textureView.setSurfaceTextureListener(this);
            coverImage = rootView.findViewById(R.id.bx_ads_banner_video_cover);
            titleView = rootView.findViewById(R.id.bx_ads_banner_video_title);
            descView = rootView.findViewById(R.id.bx_ads_banner_video_desc);
            logoView = rootView.findViewById(R.id.bx_ads_banner_video_logo);

            // Separate try so that an OM SDK failure is only logged and does not abort view setup.
            try {
                // 动态调整视频容器宽高符合响应的尺寸
                if (videoContainer != null && videoWidth > 0 && videoHeight > 0) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
                    videoContainer.setLayoutParams(params);
                }
                // 创建 OM SDK 会话
                if (OmSessionFactory.isOmEnabled(bid)) {
                    OmVerificationInfo omInfo = OmSessionFactory.getVerificationInfo(inLine);
                    if (omInfo != null) {
                        omSession = OmSessionFactory.createSession(context, textureView, omInfo, logPrefix);
                        if (omSession != null) {
                            // 注册 OM SDK 关键视图元素为 friendly obstructions（让 OMV 排除这些区域）
                            if (closeButton != null)
                                omSession.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "BannerVideoCloseButton");
                            if (logoView != null)
                                omSession.addFriendlyObstruction(logoView, FriendlyObstructionPurpose.OTHER, "BannerVideoLogo");
                        }
                    }
                }
            } catch (Throwable t) {
                SdkLogger.warn(logPrefix + "OM-SDK初始化异常 : " + t);
            }
        } catch (Throwable e) {
            onPlayError("initView()异常: " + e);
        }
    }

    /**
     * 方法功能描述：初始化事件
     */
    public final void initEvent() {
        // Throws, and so reports a play error, if initView failed to inflate rootView or find
        // closeButton.
        try {
            // 添加曝光监听器
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // 判断 View 在窗口中是否有实际可见区域
                        if (rootView != null && rootView.getGlobalVisibleRect(new Rect())) {
                            reportAppear(rootView);
                            pageExposed = true;
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            SdkLogger.info(logPrefix + "页面已曝光,尝试播放视频");
                            // Passes the current player, which may be null or not yet prepared;
                            // startPlaybackIfReady returns early in those cases and playback waits
                            // for the prepared callback.
                            startPlaybackIfReady(mediaPlayer);
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(logPrefix + "页面曝光出现异常 : ", e);
                        // Also removed on failure so a throwing check is not retried on every
                        // layout.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // 设置关闭按钮点击事件
            closeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Closing ends OM measurement but does not stop or release the player; that is
                    // left to destroy().
                    if (chainMetrics != null) chainMetrics.reportClose(0L);
                    if (omSession != null) {
                        OmSessionFactory.finishSession(omSession);
                        omSession = null;
                    }
                    if (adListener != null) adListener.onAdClose();
                }
            });

            // logo 点击处理, Web重定向时通过 pageStopListener 暂停播放并在页面重新获得焦点后恢复
            AdViewHelper.bindLogoClick(context, logoView,logPrefix,pageStopListener);
            bindClickListener(videoContainer);
        } catch (Throwable e) {
            onPlayError("initEvent()异常 : " + e);
        }
    }

    /**
     * 方法功能描述：绑定点击等监听器
     */
    public final void bindClickListener(View targetView) {
        // The same handler is attached to the video container and, after completion or error, to
        // the cover image.
        if (targetView == null) return;

        targetView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // Clicks are ignored until playback has reached state 11 or later, including
                    // after completion or error.
                    if (playState != 10) {
                        SdkLogger.warn(logPrefix + "触发点击事件,判断是否需要回调,responseId = " + responseId+" -> "+(ExposureCache.responseStateRegistry != null ? ExposureCache.responseStateRegistry.toString() : "集合为空"));
                        if (chainMetrics != null) chainMetrics.reportClick(true);
                        // The click callback, click-tracking URLs and OM click fire only while the
                        // registry holds false for this responseId, and they flip it to true. A
                        // missing key or a repeat click skips them.
                        if (ExposureCache.responseStateRegistry != null && ExposureCache.responseStateRegistry.containsKey(responseId) && !ExposureCache.responseStateRegistry.get(responseId)) {
                            ExposureCache.responseStateRegistry.put(responseId, true);// 状态更新
                            if (adListener != null) adListener.onAdClick();
                            // 上报点击监测
                            if (linear != null) {
                                VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = linear.getVideoClicks();
                                if (videoClicks!=null)
                                    TrackingReporter.reportClicks(videoClicks.getClickTrackingList(), videoDuration, logPrefix);
                            }
                            if (omSession != null) omSession.click();
                        }
                        // The click-through is opened on every accepted click, not only the first,
                        // and uses pageStopListener to pause and later resume the video.
                        if (linear != null) {
                            VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = linear.getVideoClicks();
                            if (videoClicks!=null)
                            AdViewHelper.openUrl(context, videoClicks.getClickThrough(), pageStopListener, chainMetrics, 1, "");
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(logPrefix + "视频点击事件处理异常 : ", e);
                }
            }
        });

    }

    /**
     * 方法名称：startPlayback<br>
     * 功能描述：初始化视频资源, 准备播放
     */
    public final void startPlayback() {
        try {
            // 如果TextureView不可用,不初始化播放资源,直接返回
            if (context == null || textureView == null) {
                onPlayError("未发现有效资源,播放失败");
                return;
            }
            if (adTracker != null) adTracker.onRenderStart();
            if (omSession != null) omSession.markLoaded();
            // A fresh player is created on every call; an earlier one, its progress timer and its
            // surface are released first.
            stopTimer();
            if (mediaPlayer != null) mediaPlayer.release();
            if (surface != null) surface.release();
            mediaPlayer = new MediaPlayer();
            surface = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);

            // 优先使用本地视频缓存
            if (localFile != null && localFile.exists()) {
                Uri localVideoUri = UriUtils.getUriForFile(context, localFile);
                // A null URI falls through to online playback when a URL exists.
                if (localVideoUri != null) {
                    SdkLogger.debug(logPrefix + "准备播放 本地 视频");
                    mediaPlayer.setDataSource(context, localVideoUri);
                    mediaPlayer.prepare();
                    setPlayerListeners();
                    return;
                }
                SdkLogger.warn(logPrefix + "本地视频资源uri为空,即将在线播放");
            }

            if (!TextUtils.isEmpty(videoUrl)) {
                // 使用在线视频URL -> 本地缓存无效的情况下,使用在线视频资源
                SdkLogger.debug(logPrefix + "准备播放 在线 视频");
                loadingLayout = rootView.findViewById(R.id.bx_ads_banner_video_loading_parent);
                ViewVisibility.show(loadingLayout);
                ImageLoader.loadLoadingAnimation(context, rootView.findViewById(R.id.bx_ads_banner_video_loading));
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
                setPlayerListeners();
                return;
            }
            // Reached only when neither a usable local file nor a URL exists.
            onPlayError("未发现有效资源,播放失败");
        } catch (Throwable t) {
            onPlayError("视频准备异常 : " + t);
        }
    }

    /**
     * 方法功能描述：设置播放监听器
     */
    public final void setPlayerListeners() {
        try {
            // 准备回调
            mediaPlayer.setOnPreparedListener(mp -> {
                if (mp != null) {
                    videoPrepared = true;
                    SdkLogger.info(logPrefix + "视频准备完成,尝试播放");
                    startPlaybackIfReady(mp);
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                try {
                    SdkLogger.debug(logPrefix + "视频播放完成");
                    // State 12 stops onSurfaceTextureAvailable from preparing again and blocks
                    // pause and resume.
                    playState = 12;
                    stopTimer();
                    if (chainMetrics != null) chainMetrics.onPlayComplete();
                    loadCoverImage();
                    TrackingReporter.reportComplete(trackingEvents, videoDuration, logPrefix);
                    if (omSession != null) omSession.complete();
                    // The player is released inline here, unlike releasePlayer, because this
                    // callback already gets the finished instance.
                    mp.release();
                    mediaPlayer = null;
                    if (surface != null) surface.release();
                } catch (Throwable e) {
                    ErrorReporter.report("视频播放完成后处理出现异常 : ", e);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // 未开始或播放中出错时,停止计时并按播放失败处理
                if (playState == 10 || playState == 11) {
                    stopTimer();
                    onPlayError("视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playState);
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
        } catch (Throwable t) {
            onPlayError("设置视频播放监听异常 : " + t);
        }
    }

    /**
     * 方法功能描述：启动播放视频
     */
    public final void startPlaybackIfReady(MediaPlayer player) {
        try {
            SdkLogger.warn(logPrefix + "尝试播放,视频是否准备完成: " + videoPrepared + " ,页面是否曝光: " +pageExposed);
            // 必须满足播放条件： 1. 视频资源已准备完成 2. 页面已曝光
            if (player == null || !videoPrepared || !pageExposed) return;
            if (adTracker != null) adTracker.onRenderSuccess();
            if (chainMetrics != null) chainMetrics.onPlayReady();

            int width = player.getVideoWidth();
            int height = player.getVideoHeight();
            SdkLogger.debug(logPrefix + "视频即将播放->width= " + width + ", height= " + height);
            // 尝试调整TextureView的宽高比
            ViewVisibility.adjustVideoSize(textureView, width, height, videoHeight, coverImage);
            // The task is created before start(); a tick only reports and reschedules while the
            // player reports playing.
            startProgressTimer(player.getDuration());

            player.start();
            playState = 11;
            if (chainMetrics != null) chainMetrics.onPlayStart();

            ViewVisibility.hide(loadingLayout);

            // The show is reported once per responseId: only while ExposureCache.responseStates
            // holds false for it, and it is flipped to true before the checks below. If the time
            // window has passed, the flag is still set and no show is ever reported for that id.
            if (ExposureCache.responseStates != null && ExposureCache.responseStates.containsKey(responseId) && !ExposureCache.responseStates.get(responseId)) {
                ExposureCache.responseStates.put(responseId, true);// 状态更新
                // 首次进入播放页面，广告展示上报
                if (bannerAd!=null && bannerAd.isReady() && ViewVisibility.isWithinValidTime(startTime, endTime,logPrefix)) {
                    if (chainMetrics != null) chainMetrics.reportShow();
                    if (adListener != null) adListener.onAdShow();
                    TrackingReporter.reportImpressions(inLine.getImpList(), videoDuration, logPrefix);
                    // 三方 imp打点, 最后一个参数用于标识日志前缀
                    if (bid != null) ImpressionReporter.report(videoDuration, bid.getBurl(), logPrefix + "三方");
                } else
                    SdkLogger.warn(logPrefix + "广告资源已过期,曝光无效,不上报也不回调");
            }

            // 静音设置并上报, 其余开播打点在后台线程发送
            try {
                // The banner always plays muted; the mute tracking event is sent together with
                // that, and failures in either are ignored.
                player.setVolume(0.0f, 0.0f); // 静音
                TrackingReporter.reportMute(trackingEvents, videoDuration, logPrefix);
            } catch (Throwable ignored) {
            }
            // Start and creativeView tracking run on the SDK executor so network reporting does
            // not block the main thread.
            PlatformSdk.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    TrackingReporter.reportStart(trackingEvents, videoDuration, logPrefix);
                    TrackingReporter.reportCreativeView(trackingEvents, videoDuration, logPrefix);
                }
            });
            if (omSession != null) omSession.start(player.getDuration());
        } catch (Throwable t) {
            onPlayError("视频准备完播放时出现异常 : " + t);
        }
    }

    /**
     * 重要埋点事件上报->包含 播放计时
     */
    public final void startProgressTimer(long duration) {
        // 倒计时控制
        try {
            // Recreated here because stopTimer may have cleared it.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            timerTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            // Integer division truncates toward zero, so the check below only
                            // stops once the position is at least one second past duration.
                            // Returning without posting again ends the chain.
                            long leftDuration = duration - currentPosition;

                            if (leftDuration / 1000 < 0) return;

                            // 进行进度判断 -> 上报打点
                            long progress = (currentPosition * 100) / duration;
                            if (progress >= 25 && progress < 50 && !firstQuartileSent) {
                                firstQuartileSent = true;
                                TrackingReporter.reportFirstQuartile(trackingEvents, videoDuration, logPrefix);
                            } else if (progress >= 50 && progress < 75 && !midpointSent) {
                                midpointSent = true;
                                TrackingReporter.reportMidpoint(trackingEvents, videoDuration, logPrefix);
                            } else if (progress >= 75 && progress < 100 && !thirdQuartileSent) {
                                thirdQuartileSent = true;
                                TrackingReporter.reportThirdQuartile(trackingEvents, videoDuration, logPrefix);
                            }
                            // OM SDK 进度更新（每秒调用，驱动可见度检测）
                            if (omSession != null)
                                omSession.updateProgress(currentPosition, (int) duration);
                            // 每隔 1 秒触发一次事件
                            if (mainHandler != null)
                                mainHandler.postDelayed(this, 1000);
                        }
                    } catch (Throwable t) {
                        ErrorReporter.report(logPrefix + "计时系统处理出现异常: ", t);
                    }
                }
            };
            mainHandler.post(timerTask);
        } catch (Throwable e) {
            ErrorReporter.report("倒计时功能异常 : ", e);
        }
    }

    // ===================================set方法=================================================
    public void setVideoDuration(double videoDuration) {
        // Used only for tracking reports, not for quartile timing.
        this.videoDuration = videoDuration;
    }

    // 本地视频资源路径
    public void setLocalFile(File file) {
        this.localFile = file;
    }

    /**
     * Null arguments keep the current listener, so this can replace one listener without clearing
     * the other.
     */
    public void setListeners(AdChainMetrics chainMetrics, AdTracker adTracker) {
        if (chainMetrics != null) this.chainMetrics = chainMetrics;
        if (adTracker != null) this.adTracker = adTracker;
    }

    public void setAdListener(BXTemplateAd.AdListener listener) {// 广告事件监听器
        SdkLogger.info(logPrefix + "收到交互监听设置接口");
        adListener = listener;
    }

    /**
     * 展示 banner 广告
     *
     * @param context   上下文
     * @param bannerAd  模板广告
     * @param video     vast InLine 数据
     * @param bid       竞价数据
     * @param url       在线视频地址
     * @param file      本地视频文件
     * @param listener  监听器
     */
    public void show(Context context, TemplateAdStub bannerAd, VAST.Ad.InLine video, AdData.BidResponse.SeatBid.Bid bid , String url, File file,
                     long endTime, long startTime, String name, int width, int height, BXBannerAdListener listener) {
        // All setup is posted to the main handler, because it inflates and touches views. The
        // caller therefore returns before the view exists, and onSuccess is delivered later.
        PlatformSdk.MainHandlerHolder.get().post(new Runnable() {
            @Override
            public void run() {
                try {
                    BannerVideoAd.this.context = context;
                    BannerVideoAd.this.bannerAd = bannerAd;
                    BannerVideoAd.this.inLine = video;
                    BannerVideoAd.this.bid = bid;
                    BannerVideoAd.this.videoUrl = url;
                    BannerVideoAd.this.localFile = file;
                    BannerVideoAd.this.startTime = startTime;
                    BannerVideoAd.this.endTime = endTime;
                    // The name argument becomes responseId, the key into both ExposureCache maps
                    // for show and click de-duplication.
                    BannerVideoAd.this.responseId = name;
                    BannerVideoAd.this.videoWidth = width;
                    BannerVideoAd.this.videoHeight = height;

                    // 页面UI初始化
                    initView();
                    // 数据填充
                    initData();
                    // 相关事件处理
                    initEvent();
                    // Success is reported only when the view inflated and both listener and
                    // template are present. The template is marked ready before the callback,
                    // which the first-play impression check relies on.
                    if (rootView != null && listener != null && BannerVideoAd.this.bannerAd != null) {
                        BannerVideoAd.this.bannerAd.setTemplateView(rootView);
                        BannerVideoAd.this.bannerAd.setReady(true);
                        listener.onSuccess(BannerVideoAd.this.bannerAd);
                    }
                } catch (Throwable exception) {
                    onPlayError("广告页面实例化异常: " + exception);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // Must run after initView, because it writes into the title and description views.
        try {
            if (inLine != null) {
                // 可以通过下面的方式获取vast所有字段信息
                VAST.Ad.InLine.Creatives creatives = inLine.getCreatives();
                if (creatives != null) {
                    List<VAST.Ad.InLine.Creatives.Creative> creativeList = creatives.getCreativeList();
                    if (creativeList != null && creativeList.size() > 0) {
                        for (int i = 0; i < creativeList.size(); i++) {
                            VAST.Ad.InLine.Creatives.Creative creative = creativeList.get(i);
                            // linear is overwritten by each creative that has one until one with
                            // tracking events is found. If none has tracking events, the last
                            // linear is kept and trackingEvents stays null.
                            if (creative != null && creative.getLinear() != null) {
                                linear = creative.getLinear();
                                if (linear == null) continue;
                                VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = linear.getTrackingEvents();
                                if (trackingEvents != null) {
                                    this.trackingEvents = trackingEvents.getTrackingList();
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Empty title or description leaves the layout's own text unchanged.
            if (bid != null) {
                AdData.BidResponse.SeatBid.Bid.BidExt bidExt = bid.getExt();
                if (bidExt != null) {
                    String title = bidExt.getTitle();
                    String desc = bidExt.getDesc();

                    if (titleView != null && !TextUtils.isEmpty(title))
                        titleView.setText(title);
                    if (descView != null && !TextUtils.isEmpty(desc))
                        descView.setText(desc);
                }
            }
        } catch (Throwable e) {
            onPlayError("initData()方法初始化异常 : " + e);
        }
    }

}
