/*
 * Binds the shared video layout and plays one or two VAST offers. start builds a
 * MultiCreativeMaterial and may open an OM measurement session over the texture view. It then
 * makes a MultiCreativeHandler for two offers or a SingleCreativeHandler for one and stores it as
 * the active CreativeHandler. Clicks and the owner's pause, resume and destroy are forwarded to
 * that handler. The handler calls back through CreativeHandlerCallback to swap the countdown for
 * skip or close and to end the page through the Host. Setup failures go through playError, which
 * reports and closes once.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.util.List;
import java.util.UUID;

/**
 * 视频播放页（激励视频 Activity 与插屏视频 Dialog 共用）：绑定 bx_ads_reward_video 布局，
 * 一个 Offer 交给 SingleCreativeHandler，两个交给 MultiCreativeHandler，转发生命周期、点击与回调
 */
public class VideoCreativeScreen implements CreativeHandlerCallback {

    /** 页面宿主：关闭按钮的最终处理与关闭页面 */
    public interface Host {
        void onCloseClick();

        void close();
    }

    private final Activity activity;
    private final View rootView;
    private final String tag;
    private final Host host;
    public TextureView textureView;
    public ImageView coverImage;
    public TextView timeText;
    public CheckBox soundSwitch;
    public ImageView closeButton;
    public TextView skipButton;
    public TextView logoText;
    public FrameLayout endCardFrame;
    /**
     * Active handler: start sets it and onDestroy nulls it. Every forwarding call checks for null,
     * so clicks and lifecycle events after destroy are dropped.
     */
    public CreativeHandler handler;
    /**
     * Kept beside handler because pausePlay and resumePlay call methods on the concrete classes;
     * one start sets only one of the two.
     */
    public SingleCreativeHandler singleHandler;
    public MultiCreativeHandler multiHandler;
    public OmSession omSession;
    private BXTemplateAd.BaseAdListener listener;
    private AdChainMetrics metrics;
    /**
     * Latch that lets playError act only on its first call; it is never reset.
     */
    private volatile boolean errorHandled;

    public VideoCreativeScreen(Activity activity, View rootView, String tag, Host host) {
        this.activity = activity;
        this.rootView = rootView;
        this.tag = tag;
        this.host = host;
        textureView = rootView.findViewById(R.id.bx_ads_reward_video_view);
        coverImage = rootView.findViewById(R.id.bx_ads_reward_video_cover);
        timeText = rootView.findViewById(R.id.bx_ads_reward_video_time);
        soundSwitch = rootView.findViewById(R.id.bx_ads_reward_video_sound);
        closeButton = rootView.findViewById(R.id.bx_ads_reward_video_close);
        skipButton = rootView.findViewById(R.id.bx_ads_reward_video_skip);
        logoText = rootView.findViewById(R.id.bx_ads_reward_video_logo);
        endCardFrame = rootView.findViewById(R.id.bx_ads_reward_video_endcard);
    }

    /**
     * 建立素材与处理器并开始播放（SurfaceTexture 可用后）。clickCallback 不为空时为插屏：可跳过、
     * 跳转落地页时暂停。
     */
    public void start(List<VAST.Ad.InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids, double price,
                      BXTemplateAd.BaseAdListener listener, AdChainMetrics metrics, AdTracker tracker,
                      AdClickCallback clickCallback) {
        // Stored before the checks below so that playError, when reached from them, can report to
        // these metrics and notify this listener.
        this.listener = listener;
        this.metrics = metrics;
        try {
            // Both lists must be non-empty, because the first bid and the first in-line are read
            // by index further on.
            if (inLines == null || inLines.isEmpty() || bids == null || bids.isEmpty()) {
                playError("视频播放失败,资源为空");
                return;
            }
            MultiCreativeMaterial material = new MultiCreativeMaterial(activity, inLines, bids);
            // Playable only with a first video URL or a local first video file; with neither the
            // page closes instead of showing an empty player.
            if (TextUtils.isEmpty(material.getFirstVideoUrl()) && material.getFirstVideoFile() == null) {
                playError("视频资源为空");
                return;
            }
            LinearLayout loadingLayout = rootView.findViewById(R.id.bx_ads_reward_video_loading_parent);
            ImageView loadingImg = rootView.findViewById(R.id.bx_ads_reward_video_loading);
            // 每次展示一个新的 responseId，点击与展示状态按它记录
            String responseId = UUID.randomUUID().toString();
            AdData.BidResponse.SeatBid.Bid firstBid = bids.get(0);
            // The first bid alone decides OM measurement. Close, skip and logo are registered as
            // friendly obstructions so their overlap with the video is not counted against
            // viewability. The session is started before the handler receives it.
            if (OmSessionFactory.isOmEnabled(firstBid)) {
                omSession = OmSessionFactory.createSession(activity, textureView,
                        OmSessionFactory.getVerificationInfo(inLines.get(0)), tag);
                // When createSession returns null, no obstructions are added and the handler is
                // given a null session through setOmSdk.
                if (omSession != null) {
                    omSession.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "VideoCloseButton");
                    omSession.addFriendlyObstruction(skipButton, FriendlyObstructionPurpose.CLOSE_AD, "VideoSkipButton");
                    omSession.addFriendlyObstruction(logoText, FriendlyObstructionPurpose.OTHER, "VideoLogo");
                    omSession.startSession();
                }
            }
            // Only the two-offer path gets the two offer progress bars. The single path instead
            // gets the first tracking list and the price passed into start.
            if (material.isMulti()) {
                multiHandler = new MultiCreativeHandler(activity, activity, this);
                multiHandler.setVideoView(timeText, soundSwitch, coverImage, textureView, loadingLayout, loadingImg);
                multiHandler.setProgressView(rootView.findViewById(R.id.bx_ads_offer_progress_container),
                        (ProgressBar) rootView.findViewById(R.id.bx_ads_offer1_progress),
                        (ProgressBar) rootView.findViewById(R.id.bx_ads_offer2_progress));
                multiHandler.setEndCardView(endCardFrame);
                multiHandler.setAdData(responseId, material);
                multiHandler.setListener(listener);
                multiHandler.setMetricsAdChain(metrics, tracker);
                multiHandler.setOmSdk(omSession);
                multiHandler.setAdClickCallBack(clickCallback);
                handler = multiHandler;
            } else {
                singleHandler = new SingleCreativeHandler(activity, activity, this);
                singleHandler.setVideoView(timeText, soundSwitch, coverImage, textureView, loadingLayout, loadingImg);
                singleHandler.setEndCardView(endCardFrame);
                singleHandler.setVideoData(material);
                singleHandler.setAdData(material.getFirstTrackingList(), price, responseId);
                singleHandler.setListener(listener);
                singleHandler.setMetricsAdChain(metrics, tracker);
                singleHandler.setOmSdk(omSession);
                singleHandler.setAdClickCallBack(clickCallback);
                handler = singleHandler;
            }
            // Listeners are bound only after handler is set, since each of them forwards to it.
            initEvents(clickCallback);
            // A surface that already exists never fires onSurfaceTextureAvailable, so playback is
            // started directly; otherwise it starts from the listener below.
            if (textureView.isAvailable()) {
                handler.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            } else {
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        if (handler != null) handler.onSurfaceTextureAvailable(surface, width, height);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning true lets the TextureView release the SurfaceTexture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
        } catch (Throwable e) {
            // Any throw during setup, from building the material to creating the handler, ends in
            // the same single error path.
            playError("初始化播放器异常: " + e);
        }
    }

    private void initEvents(AdClickCallback clickCallback) {
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // A true return means the handler consumed the click and the page stays open;
                    // otherwise playback is torn down before the host handles the close.
                    if (handler != null && handler.onCloseClick()) return;
                    // 关闭即停止视频：之后不再有完成上报与 onAdVideoEnd
                    onDestroy();
                    host.onCloseClick();
                } catch (Throwable e) {
                    ErrorReporter.report(tag + "关闭按钮点击异常: ", e);
                }
            }
        });
        skipButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Hidden before forwarding, so the skip button is gone after the first tap.
                ViewVisibility.hide(skipButton);
                if (handler != null) handler.onSkipClick();
            }
        });
        textureView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (handler != null) handler.onVideoClick();
            }
        });
        ImageLoader.loadLoadingAnimation(activity, rootView.findViewById(R.id.bx_ads_reward_video_loading));
        // On the rewarded page clickCallback is null, so the logo click gets no interstitial
        // callback there.
        AdViewHelper.bindLogoClick(activity, logoText, tag, clickCallback);
    }

    @Override
    public void onTimeOver() {
        // Showing close here is what makes a later canSkip do nothing.
        ViewVisibility.hide(timeText);
        ViewVisibility.hide(skipButton);
        ViewVisibility.show(closeButton);
    }

    @Override
    public void pausePlay() {
        // Goes to whichever concrete handler start created.
        if (singleHandler != null) singleHandler.pausePlay();
        if (multiHandler != null) multiHandler.pausePlay();
    }

    @Override
    public void resumePlay() {
        if (singleHandler != null) singleHandler.resumePlay();
        if (multiHandler != null) multiHandler.resumePlay();
    }

    @Override
    public void canSkip() {
        // Skip is offered only while close is not visible, so a canSkip that arrives after
        // onTimeOver leaves skip hidden.
        if (closeButton.getVisibility() != View.VISIBLE) ViewVisibility.show(skipButton);
    }

    @Override
    public void finishActivity() {
        host.close();
    }

    @Override
    public void setVideoCoverClickEvent(ImageView imageView) {
        // Lets a handler make its cover image clickable with the same effect as tapping the video.
        imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (handler != null) handler.onVideoClick();
            }
        });
    }

    public void onPause() {
        if (handler != null) handler.onActivityPause();
    }

    public void onResume() {
        if (handler != null) handler.onActivityResume();
    }

    /**
     * Handler and session are nulled after release. The close button's call and the owner's later
     * onDestroy therefore release them only once, and the OM session is finished once.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.onActivityDestroy();
            handler = null;
        }
        if (omSession != null) {
            OmSessionFactory.finishSession(omSession);
            omSession = null;
        }
    }

    /**
     * 展示失败：上报、回调 onVideoError 并关闭页面，只处理一次
     */
    public void playError(String msg) {
        // Example: an empty list in start and a later play error both come here, but only the
        // first logs, reports and closes.
        if (errorHandled) return;
        errorHandled = true;
        SdkLogger.error(tag + msg);
        // Before start has stored them, metrics and listener are null, as on the rewarded page
        // with no registry entry. Then only the log and the close happen.
        if (metrics != null) {
            metrics.reportError(AdError.create(BxErrorCode.AD_SHOW_FAILED, tag + msg));
        }
        if (listener != null) {
            try {
                listener.onVideoError();
            } catch (Throwable t) {
                SdkLogger.error(tag + "onVideoError 回调异常: " + t);
            }
        }
        // Reached even when the listener throws, because that throw is caught above.
        host.close();
    }
}
