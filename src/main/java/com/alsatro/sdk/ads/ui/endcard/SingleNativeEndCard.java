/*
 * Builds and shows the end card that follows a single ad. At construction it picks one of two
 * forms: a static companion image, or a full-screen native layout filled from the VAST inline
 * title, description and first video frame. setContextAndContainer, setAdData and the OM and click
 * setters should run before show(), so that the context, container, tracking URLs and click flags
 * are in place. show() inflates the view through createEndCardView and adds it to the container;
 * impressions go out through reportEndCardShow, and taps on the image or the full-screen card's
 * download button go through bannerClickEvent.
 * hide() and release() both clear the container, and release() also drops it.
 */
package com.alsatro.sdk.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.helper.AdViewHelper;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.ButtonAnimator;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.ImageLoader;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.iab.omid.library.bluexadai.adsession.media.InteractionType;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单次闭环广告EndCard管理，原生
 */
public class SingleNativeEndCard {

    private static final String TAG = "SingleNativeEndCard->";

    /**
     * Drives the choice of form, the text, video and click fields, and the ad passed to getAdType
     * on a tap; show() returns early while it is null.
     */
    private MultiCreativeMaterial multiCreativeMaterial;
    private Map<String, Boolean> showMap;
    /**
     * Per-response click flags keyed by responseId. A tap fires the callback and the OM click only
     * when the entry exists and is false, then sets it to true.
     */
    private Map<String, Boolean> clickMap;
    private OnEndCardClickCallback clickCallback;
    /**
     * Key into clickMap, also forwarded when the click URL is opened.
     */
    private String responseId;
    /**
     * Sent with every creativeView tracking URL report.
     */
    private double biddingSucceedPrice;

    /**
     * Static companion image; the image form gives up when this is empty.
     */
    private String imgUrl;
    private String bannerClickEventUrl;

    /**
     * EndCard 曝光跟踪 URL 列表
     */
    private List<String> ecTrackingUrls = new ArrayList<>();

    private Context mContext;
    private MediaEvents mediaEvents;
    /**
     * Set only in the image form once a layout is built; remove() clears it.
     */
    private ImageView imgBanner;

    /**
     * Optional: every use is null-checked, so without it metrics are skipped while tracking URLs
     * and clicks still run.
     */
    private AdChainMetrics adChainMetrics;

    /**
     * 是否为全屏EndCard
     */
    private boolean isFullScreenEC = false;

    /**
     * 原生全屏EndCard 视图
     */
    private View nativeEndCardView;

    /**
     * 原生全屏EndCard 标题
     */
    private String ecTitle;

    /**
     * 原生全屏EndCard 描述
     */
    private String ecDesc;

    /**
     * 原生全屏EndCard 视频URL（用于提取第一帧）
     */
    private String videoUrl;

    /**
     * 原生全屏EndCard 视频文件（用于提取第一帧）
     */
    private File videoFile;

    /**
     * EndCard 点击 URL
     */
    private String ecClickUrl;

    /**
     * EndCard容器
     */
    private ViewGroup containerViewGroup;

    /**
     * 创建 EndCard View
     */
    private View createEndCardView() {
        // Every failure path returns null instead of throwing, and show() treats null as nothing
        // to add.
        try {
            View endCardView;
            
            // 根据 isFullScreenEC 选择不同的布局文件
            if (isFullScreenEC) {
                // 全屏模式：使用原生全屏布局
                endCardView = LayoutInflater.from(mContext)
                        .inflate(R.layout.bx_ads_endcard_native, containerViewGroup, false);
                if (endCardView == null) {
                    SdkLogger.warn(TAG + "加载全屏 EndCard XML 布局失败");
                    return null;
                }
                // These params apply only when the inflated root has none. The full-screen card
                // fills both axes, while the image card below keeps its content height.
                if (endCardView.getLayoutParams() == null) {
                    endCardView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // Setup runs before the view is attached, so the full-screen impression is sent
                // while the view is being built.
                setupFullScreenEndCard(endCardView);
                // Kept so that remove() can find the download button and stop its animation.
                nativeEndCardView = endCardView;
            } else {
                // 非全屏模式：使用普通布局
                endCardView = LayoutInflater.from(mContext)
                        .inflate(R.layout.bx_ads_endcard_single, containerViewGroup, false);
                if (endCardView == null) {
                    SdkLogger.warn(TAG + "加载 EndCard XML 布局失败");
                    return null;
                }
                if (endCardView.getLayoutParams() == null) {
                    endCardView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                endCardView.setVisibility(View.VISIBLE);
                // This local shadows the field and is copied into it only at the end of this
                // branch.
                ImageView imgBanner = endCardView.findViewById(R.id.bx_ads_endcard_image);
                // The layout is already inflated, but with an empty imgUrl it is thrown away and
                // null is returned, so no image card shows without a URL.
                if (TextUtils.isEmpty(imgUrl)) {
                    SdkLogger.warn(TAG + "EndCard 图片资源为空");
                    return null;
                }
                // A layout without the image id still returns a view, but with no image, click
                // listener or impression.
                if (imgBanner != null) {
                    setupImageViewEndCard(imgBanner);
                    ViewVisibility.show(imgBanner);
                }
                this.imgBanner = imgBanner;
            }
            
            return endCardView;
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "创建 EndCard View 异常: ", e);
            return null;
        }
    }

    /**
     * 移除 EndCard View
     */
    private void remove() {
        try {
            // 停止原生全屏 EndCard 中下载按钮的抖动动画
            if (nativeEndCardView != null) {
                TextView tvDownload = nativeEndCardView.findViewById(R.id.bx_ads_endcard_native_download);
                if (tvDownload != null) {
                    ButtonAnimator.stop(tvDownload);
                }
            }
            if (imgBanner != null) {
                imgBanner = null;
            }
            if (nativeEndCardView != null) {
                nativeEndCardView = null;
            }
            if (containerViewGroup != null) {
                // Removes every child of the container, not only the end card.
                containerViewGroup.removeAllViews();
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "移除 EndCard View 异常: ", e);
        }
    }

    /**
     * 上报 EndCard 曝光
     */
    private void reportEndCardShow() {
        try {
            // ecTrackingUrls is filled only from a companion in setAdData. The full-screen form is
            // chosen exactly when no companion exists, so there this metric is the only
            // impression.
            if (adChainMetrics != null) {
                adChainMetrics.recordEvent(1);
            }

            // 上报 EndCard 曝光 URL
            for (String trackingUrl : ecTrackingUrls) {
                // Each URL is reported once per call. setAdData never clears the list, so calling
                // it twice adds entries.
                if (!TextUtils.isEmpty(trackingUrl)) {
                    TrackingReporter.report(trackingUrl, 
                            biddingSucceedPrice, 
                            TAG);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "上报 EndCard 曝光事件异常: ", e);
        }
    }

    public void setMetricsAdChain(AdChainMetrics metricsAdChain) {
        this.adChainMetrics = metricsAdChain;
    }

    /**
     * 在指定容器中显示 EndCard
     */
    public void show() {
        try {
            // release() nulls the container, so show() after release() only logs and returns.
            if (containerViewGroup == null) {
                SdkLogger.warn(TAG + "容器 ViewGroup 为空，无法显示 EndCard");
                return;
            }
            if (multiCreativeMaterial == null) {
                SdkLogger.warn(TAG + "MultiOfferMaterial 为空");
                return;
            }

            // 创建并添加 View
            View endCardView = createEndCardView();
            if (endCardView == null) {
                SdkLogger.warn(TAG + "创建 EndCard View 失败");
                return;
            }

            // Each call inflates a fresh view and adds it without clearing the container; call
            // hide() between shows to drop the earlier one.
            containerViewGroup.setVisibility(View.VISIBLE);
            containerViewGroup.addView(endCardView);
            SdkLogger.info(TAG + "EndCard View 已添加到容器");
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "显示 EndCard 异常: ", e);
        }
    }

    /**
     * 设置原生全屏 EndCard
     * 包括图标（视频第一帧）、标题、描述和下载按钮
     */
    private void setupFullScreenEndCard(View endCardView) {
        try {
            // 背景遮罩
            View bgView = endCardView.findViewById(R.id.bx_ads_endcard_native_bg);
            // The view is only checked for presence and logged here; its appearance comes from the
            // layout.
            if (bgView != null) {
                SdkLogger.info(TAG + "全屏EC背景使用半透明遮罩，透明度: 12.5%");
            }

            // 图标（视频第一帧）
            ImageView iconView = endCardView.findViewById(R.id.bx_ads_endcard_native_icon);
            if (iconView != null) {
                // 优先使用本地视频文件提取第一帧
                if (videoFile != null && videoFile.exists()) {
                    // Both callbacks set the icon's visibility, so a failed frame leaves it hidden
                    // rather than blank.
                    ImageLoader.loadLocalVideoFrame(mContext, videoFile, iconView, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public boolean onSuccess() {
                            SdkLogger.info(TAG + "全屏EC图标（视频第一帧）加载成功");
                            ViewVisibility.show(iconView);
                            return false;
                        }

                        @Override
                        public boolean onFailed(String error) {
                            SdkLogger.info(TAG + "全屏EC图标（视频第一帧）加载失败: " + error);
                            ViewVisibility.hide(iconView);
                            return false;
                        }
                    });
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    // 尝试从视频 URL 提取第一帧
                    ImageLoader.loadNetworkVideoFrame(mContext, videoUrl, iconView, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public boolean onSuccess() {
                            SdkLogger.info(TAG + "全屏EC图标（视频第一帧）加载成功");
                            ViewVisibility.show(iconView);
                            return false;
                        }

                        @Override
                        public boolean onFailed(String error) {
                            SdkLogger.info(TAG + "全屏EC图标（视频第一帧）加载失败: " + error);
                            ViewVisibility.hide(iconView);
                            return false;
                        }
                    });
                } else {
                    // With neither a file nor a URL, the icon is hidden immediately.
                    ViewVisibility.hide(iconView);
                }
            }

            // 标题
            TextView tvTitle = endCardView.findViewById(R.id.bx_ads_endcard_native_title);
            // An empty title or description leaves whatever text the layout already has.
            if (tvTitle != null && !TextUtils.isEmpty(ecTitle)) {
                tvTitle.setText(ecTitle);
            }

            // 描述
            TextView tvDesc = endCardView.findViewById(R.id.bx_ads_endcard_native_desc);
            if (tvDesc != null && !TextUtils.isEmpty(ecDesc)) {
                tvDesc.setText(ecDesc);
            }

            // 下载按钮抖动动画
            TextView tvDownload = endCardView.findViewById(R.id.bx_ads_endcard_native_download);
            // Started here and stopped only in remove(), so hide() or release() is what ends it.
            if (tvDownload != null) {
                // 启动下载按钮抖动动画：±6度
                ButtonAnimator.start(tvDownload, 6f, 1200L);
                bannerClickEvent(tvDownload);
            }

            // 上报 EndCard 曝光
            reportEndCardShow();
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "设置全屏 EndCard 异常: ", e);
        }
    }

    /**
     * 设置 ImageView 类型的 EndCard
     */
    private void setupImageViewEndCard(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        try {
            // 设置缩放类型：fitCenter 确保完整显示
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 设置 adjustViewBounds 为 true，允许图片根据内容和约束调整边界
            imageView.setAdjustViewBounds(true);
            
            // 设置布局参数（缺省时使用 WRAP_CONTENT）
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The params are set back even when unchanged; the WRAP_CONTENT pair is used only when
            // the image has none.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
            imageView.setLayoutParams(layoutParams);

            // 加载并显示 EndCard 图片
            ImageLoader.load(mContext, imgUrl, imageView, new ImageLoader.ImageLoadCallback() {
                @Override
                public boolean onSuccess() {
                    SdkLogger.info(TAG + "EndCard 图片加载成功");
                    ViewVisibility.show(imageView);
                    bannerClickEvent(imageView);
                    reportEndCardShow();
                    return false;
                }

                @Override
                public boolean onFailed(String error) {
                    SdkLogger.info(TAG + "EndCard 图片加载失败: " + error);
                    return false;
                }
            });
        } catch (Throwable e) {
            ErrorReporter.report(TAG + "设置 ImageView EndCard 异常: ", e);
        }
    }

    /**
     * The form is fixed here. If a first companion exists, the card uses its static resource and
     * click tracking; if not, it goes full-screen and uses the inline text, first video URL or
     * file, and ClickThrough. With a null material nothing is set and isFullScreenEC stays false.
     */
    public SingleNativeEndCard(MultiCreativeMaterial multiCreativeMaterial) {
        this.multiCreativeMaterial = multiCreativeMaterial;
        if (multiCreativeMaterial != null) {
            // 提取 EndCard 资源
            if (multiCreativeMaterial.getFirstEndCard() != null) {
                // 有 EndCard，使用静态 EndCard
                imgUrl = multiCreativeMaterial.getFirstEndCard().getStaticResource();
                // In the image form, the tap handler opens the companion's click-through page.
                ecClickUrl = multiCreativeMaterial.getFirstEndCard().getCompanionClickThrough();
                isFullScreenEC = false;
            } else {
                // 没有 EndCard，使用原生全屏 EndCard
                isFullScreenEC = true;
                
                // 提取文本信息
                VAST.Ad.InLine inLine = multiCreativeMaterial.getFirstInLine();
                // A missing inline leaves the title and description null, so the layout defaults
                // show.
                if (inLine != null) {
                    ecTitle = inLine.getAdTitle();
                    ecDesc = inLine.getDescription();
                }
                
                // 提取视频 URL 和文件（用于提取第一帧）
                videoUrl = multiCreativeMaterial.getFirstVideoUrl();
                videoFile = multiCreativeMaterial.getFirstVideoFile();
                
                // 提取点击 URL
                if (multiCreativeMaterial.getFirstVideoClicks() != null) {
                    // Without video clicks, ecClickUrl stays null.
                    ecClickUrl = multiCreativeMaterial.getFirstVideoClicks().getClickThrough();
                }
            }
        }
    }

    /**
     * banner点击事件
     */
    private void bannerClickEvent(View adView) {
        if (adView == null) {
            return;
        }
        // Replaces any listener already on the view, so repeated successful loads don't stack
        // handlers.
        adView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // 记录点击事件
                    if (adChainMetrics != null) {
                        // Recorded on every tap, before the deduplication check, so repeated taps
                        // still count here.
                        adChainMetrics.reportClick(true);
                    }
                    
                    // 检查是否已经点击过
                    if (clickMap != null && clickMap.containsKey(responseId)) {
                        if (!clickMap.get(responseId)) {
                            clickMap.put(responseId, true);

                            // 回调点击事件
                            if (clickCallback != null) {
                                clickCallback.onEndCardClick();
                            }
                            // 上报伴随广告的点击跟踪
                            TrackingReporter.report(bannerClickEventUrl, biddingSucceedPrice, TAG);

                            // OM-SDK 上报点击事件
                            if (mediaEvents != null) {
                                mediaEvents.adUserInteraction(InteractionType.CLICK);
                                SdkLogger.warn(TAG + "OM-SDK上传广告播放完Banner的点击事件完成");
                            }
                        }
                    }

                    // 处理点击跳转
                    if (!TextUtils.isEmpty(ecClickUrl)) {
                        // The URL opens only when the context is an Activity. With any other
                        // context, a tap does nothing beyond metrics, the callback and the click
                        // tracking.
                        Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
                        if (activity != null) {
                            // 获取广告类型
                            int adType = AdViewHelper.getInteractionType(multiCreativeMaterial != null ? multiCreativeMaterial.getFirstAd() : null);
                            // 打开点击 URL
                            AdViewHelper.openUrl(
                                    activity,
                                    ecClickUrl,
                                    null,
                                    adChainMetrics,
                                    adType,
                                    responseId
                            );
                        }
                    } else {
                        SdkLogger.warn(TAG + "Banner点击事件处理url为空");
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(TAG + "播放完的Banner点击异常 : ", e);
                }
            }
        });
    }

    /**
     * 移除 EndCard View
     */
    public void hide() {
        // The container is kept, so show() can run again afterwards.
        remove();
    }

    public void release() {
        remove();
        // Drops the container, so later show() calls return early.
        this.containerViewGroup = null;
    }

    // Setter 方法
    public void setAdData(String responseId, double biddingSucceedPrice, 
                         Map<String, Boolean> clickMap, Map<String, Boolean> showMap
                        ) {
        this.responseId = responseId;
        this.biddingSucceedPrice = biddingSucceedPrice;
        // A null map is replaced by a new empty one owned by this card. It has no responseId key,
        // so the click callback never fires.
        this.clickMap = clickMap != null ? clickMap : new ConcurrentHashMap<>();
        this.showMap = showMap != null ? showMap : new ConcurrentHashMap<>();

        // 预加载 EndCard 图片
        if (multiCreativeMaterial != null) {
            VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion companion = 
                    multiCreativeMaterial.getFirstEndCard();

            if (companion != null) {
                // Read again from the same companion the constructor used, so the value matches
                // unless the material changed in between.
                this.imgUrl = companion.getStaticResource();
                this.bannerClickEventUrl = companion.getCompanionClickTracking();
                
                if (!TextUtils.isEmpty(this.imgUrl)) {
                    // Uses mContext as it is now; if setContextAndContainer hasn't run yet, it is
                    // still null here.
                    ImageLoader.preload(mContext, this.imgUrl);
                }

                // 提取第一个 creativeView 曝光跟踪 URL
                VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents trackingEvents = 
                        companion.getTrackingEvents();
                if (trackingEvents != null && trackingEvents.getTrackingList() != null) {
                    for (VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking tracking : 
                            trackingEvents.getTrackingList()) {
                        // Only the first creativeView entry is used. The loop stops on it even
                        // when its URL is empty, so a later creativeView is never picked.
                        if (tracking != null && "creativeView".equals(tracking.getEvent())) {
                            String url = tracking.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                ecTrackingUrls.add(url);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The context drives inflation, image loading and the Activity check on tap. The container
     * hosts the card and is the only thing remove() clears.
     */
    public void setContextAndContainer(Context context, ViewGroup containerViewGroup) {
        this.mContext = context;
        this.containerViewGroup = containerViewGroup;
    }

    /**
     * Optional; without it, taps send no OM click.
     */
    public void setOmSdk(MediaEvents mediaEvents) {
        this.mediaEvents = mediaEvents;
    }

    /**
     * Because of clickMap, the callback fires at most once per responseId.
     */
    public void setOnEndCardClickCallback(OnEndCardClickCallback callback) {
        this.clickCallback = callback;
    }
}
