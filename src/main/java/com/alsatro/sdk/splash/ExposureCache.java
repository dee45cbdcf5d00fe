/*
 * Requests one banner bid, decides from its adm markup whether it is a VAST video or an image
 * creative, and hands it to BannerAd or BannerVideoAd to render. load() sizes the container with
 * initView(), then requestAd() sends the bid request and routes the response to an AdLoadListener:
 * onReady builds the image ad, onInLineLoaded downloads the video media and renders it through
 * renderVideo(). Each path builds a TemplateAdStub that the caller uses for bid reporting,
 * readiness checks and destruction. Instance fields such as bid, requestTime, expireTime and
 * responseId are written by the request callback and read by every later step. Every failure goes
 * through dispatchError(), which logs it and notifies the banner listener.
 */
package com.alsatro.sdk.splash;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.banner.BannerAd;
import com.alsatro.sdk.banner.BannerVideoAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.base.BaseAd;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.tracking.AdEnvironment;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.listener.AdLoadListener;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.stub.ScreenInfo;
import com.alsatro.sdk.stub.TemplateAdStub;
import com.alsatro.sdk.support.ScreenSizeUtils;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.request.BidRequestFactory;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.vast.VastLoader;
import com.alsatro.sdk.vast.VastResourceLoader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Banner广告的请求、加载与渲染
 */
public class ExposureCache extends BaseAd
{
    /**
     * Prefix for every log line written here; getLogTag() also returns it to the base class.
     */
    public final String logTag = "Banner->";
    // 广告的容器宽度
    public int adWidth;
    // 广告的容器高度
    public int adHeight;
    // 响应ID
    public String responseId = "";
    // 当前AD响应状态,key为响应ID
    public static Map<String, Boolean> responseStates = new ConcurrentHashMap<>();
    // 广告响应状态注册,key为响应ID
    public static Map<String, Boolean> responseStateRegistry = new ConcurrentHashMap<>();
    // 广告请求成功的时间,单位毫秒
    public long requestTime = 0;
    // 上下文
    public Context context;
    // 广告的配置文件
    public BXAdConfig adConfig;
    // 广告的回调接口
    public BXBannerAdListener bannerListener;
    // bid对象
    public AdData.BidResponse.SeatBid.Bid bid;
    /**
     * Image renderer, created in onReady only when the adm is not a VAST document; setup() and the
     * image stub both null-check it.
     */
    public BannerAd imageAd;
    /**
     * Video renderer, created in onInLineLoaded before the media download starts, so the download
     * callbacks and renderVideo() can reach it.
     */
    public BannerVideoAd videoAd;
    /**
     * Local media file reported by VastResourceLoader; renderVideo() accepts either this or
     * videoPath as the media source.
     */
    public File videoFile;
    /**
     * Media path reported by onPathLoaded, an alternative to videoFile for renderVideo().
     */
    public String videoPath;
    public BXTemplateAd.AdListener templateListener;
    /**
     * Stores only the context and config; sizing and the request wait until load().
     */
    public ExposureCache(Context context,BXAdConfig adConfig)
    {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
    }


    /**
     * 获取当前时间,单位毫秒
     */
    public static long currentTime()
    {
        // Wall-clock milliseconds; requestTime and every adValidTime are measured on this clock.
        return System.currentTimeMillis();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }


    /**
     * 初始化容器尺寸
     */
    public final void initView()
    {
        try
        {
            // The ScreenInfo width and height set only the aspect ratio; the container width comes
            // from ScreenSizeUtils below.
            int screenWidth = ScreenInfo.INSTANCE.getWidth();
            int screenHeight = ScreenInfo.INSTANCE.getHeight();

            // 宽度 = 屏幕宽度 - 40
            adWidth = ScreenSizeUtils.getScreenWidth(context) - 40;
            // 按宽高比计算高度
            adHeight = (int) Math.ceil((float) adWidth / screenWidth * screenHeight);
            // Example: a ScreenSizeUtils width of 1080 gives adWidth 1040; with ScreenInfo at 1080
            // by 1920 the height is ceil(1040 / 1080 * 1920) = ceil(1848.9) = 1849. A ScreenInfo
            // width of zero raises no exception, because float division gives Infinity and the int
            // cast clamps it to Integer.MAX_VALUE.
            SdkLogger.info(logTag + "View实际展示尺寸,宽度 : " + adWidth + " ,height : " + adHeight);
        }catch (Throwable e)
        {
            // A failure here does not stop load(): requestAd() still runs with whatever adWidth
            // and adHeight hold, 0 on a fresh instance.
            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "initView()->异常 : " + e).withCause(e));
        }
    }
    /**
     * Clears the per-load state; both stubs' destroy() call this after destroying their renderer.
     * imageAd, videoAd and context are left in place.
     */
    @Override
    public void destroyAd() {
        try
        {
            SdkLogger.warn(logTag + "开始执行页面销毁接口");
            // Once bid is null, later stub bidding calls log a warning instead of reporting.
            adConfig = null;
            bannerListener = null;
            bid = null;
            videoFile = null;
            videoPath = null;
            requestTime = 0;
        } catch (Throwable e)
        {
            ErrorReporter.report(logTag + "页面销毁异常: ", e);
        }
    }

    /**
     * 构建请求参数及请求
     */
    private void requestAd(AdLoadListener listener)
    {
        try
        {
            // The impression is sized from adWidth and adHeight, so initView() must run first, as
            // load() ensures.
            AdData.BidRequest.Imp imp = BidRequestFactory.AdRequestBuilder.getInstance()
                    .buildImp(adConfig, AdData.AdFormat.BANNER, adWidth, adHeight);

            // The callback writes this instance's bid, timing and expireTime before handing control
            // to the listener passed in.
            requestBid(context, imp, adConfig, new BidLoadCallback()
            {
                @Override
                public void onBidsLoaded(List<AdData.BidResponse.SeatBid.Bid> bid)
                {
                    try
                    {
                        // 记录请求成功的时间
                        requestTime = currentTime();
                        // 记录响应ID
                        responseId = UUID.randomUUID().toString();
                        // requestTime and responseId are replaced on every callback, even when the
                        // response then turns out to be empty.
                        SdkLogger.info(logTag + "广告请求成功的时间: " + requestTime + " ms,responseId : " + responseId);
                        // Only the first bid in the list is used; any further bids are ignored.
                        if (bid == null || bid.size() <= 0)
                        {
                            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "视频数据为空"));
                            return;
                        }
                        // The list parameter shadows the field, so the field has to be written
                        // through ExposureCache.this.
                        ExposureCache.this.bid = bid.get(0);
                        // A bid without adm markup is rejected before any state entry is created
                        // for its responseId.
                        if (ExposureCache.this.bid == null || TextUtils.isEmpty(ExposureCache.this.bid.getAdm()))
                        {
                            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "广告adm数据为空"));
                            return;
                        }

                        // 初始化响应状态和注册
                        responseStates.put(responseId, false);
                        // Both maps are static, shared by every instance and keyed by the fresh
                        // UUID, so separate loads keep separate entries; this code only seeds them
                        // with false.
                        responseStateRegistry.put(responseId, false);

                        // Any occurrence of <VAST or <vast anywhere in the markup selects the
                        // video branch; every other adm, including other letter cases, is treated
                        // as an image.
                        String adm = ExposureCache.this.bid.getAdm();


                        // 取exp值
                        int exp = ExposureCache.this.bid.getExp() * 1000;
                        // 正常数据分两种,vast或者图片
                        if (adm.contains("<VAST") || adm.contains("<vast"))
                        {
                            // exp arrives in seconds and was scaled to milliseconds: an exp of 30
                            // gives a 30000 ms expireTime, while 0 or a negative value falls back to
                            // the video default.
                            if (exp > 0)
                            {
                                expireTime = exp;
                            }else
                            {
                                expireTime = AdConfig.DEFAULT_VIDEO_TIMEOUT;
                            }
                            //vast数据
                            VastLoader.getInstance().parse(adm, listener);
                            // 设置视频类型
                            if (adBidReporter == null)
                            {
                                // This return only skips reporting; parsing has already started
                                // and will call the listener on its own.
                                return;
                            }
                            // Material type and price are recorded only when setup() has supplied
                            // a reporter.
                            adBidReporter.setMaterialType("video");
                            adBidReporter.reportBidPrice(ExposureCache.this.bid.getPrice());
                        } else // 图片数据
                        {
                            if (exp > 0)
                            {
                                expireTime = exp;
                            }else
                            {
                                expireTime = AdConfig.DEFAULT_IMAGE_TIMEOUT;
                            }
                            // Images need no further parsing, so the listener is told at once;
                            // onReady runs synchronously and rendering starts before the reporter
                            // below is updated.
                            if (listener != null)
                            {
                                listener.onReady();
                            }
                            // 设置图片类型
                            if (adBidReporter == null)
                            {
                                return;
                            }
                            adBidReporter.setMaterialType("image");
                            adBidReporter.reportBidPrice(ExposureCache.this.bid.getPrice());
                        }
                    }catch (Throwable e)
                    {
                        // Parsing and state errors go to the banner listener, not to the
                        // AdLoadListener passed in.
                        dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "数据解析异常: " + e).withCause(e));
                    }
                }

                @Override
                public void onError(AdError error) {
                    // Request errors take the AdLoadListener route instead; in load() its onFailed
                    // forwards them to the caller's listener.
                    if (listener != null)
                    {
                        listener.onFailed(error);
                    }
                }
            });
        }catch (Throwable e)
        {
            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "请求失败 : " + e).withCause(e));
        }
    }

    /**
     * 加载广告
     */
    public void load(BXBannerAdListener listener, boolean templateAd)
    {
        // Both are stored before the request so dispatchError() and the renderers can reach the
        // caller's listener from any callback.
        this.bannerListener = listener;
        this.templateMode = templateAd;
        try
        {
            // Sizing must precede requestAd(), which builds the impression from adWidth and
            // adHeight.
            initView();
            // 执行广告请求
            requestAd(new AdLoadListener() {
                // Video is handled only through onInLineLoaded; a list delivered here is dropped.
                @Override
                public void onListLoaded(List<VAST.Ad.InLine> vastList) {

                }

                @Override
                public void onFailed(AdError error) {
                    // 请求完成失败
                    if (listener != null)
                    {
                        // Uses the listener argument rather than bannerListener, so the caller is
                        // still reached after destroyAd() has cleared that field.
                        listener.onFailed(error.toBxError());
                    }
                }

                @Override
                public void onReady() {
                    try
                    {
                        // bid is read from the outer instance, so this renders whatever the latest
                        // response stored.
                        if (bid != null)
                        {
                            // The stub is the caller's handle: win and loss prices are sent to the
                            // bid's nurl and lurl, and readiness needs both the ready flag and
                            // checkReady against requestTime.
                            TemplateAdStub stub = new TemplateAdStub()
                            {
                                @Override
                                public void biddingSuccess(double price) {
                                    // bid is checked again because destroyAd() can clear it between
                                    // rendering and the caller's bidding decision.
                                    if (bid != null)
                                    {
                                        // 上报竞价成功
                                        ImpressionReporter.reportBidResult(bid.getNurl(), price, true, -1);
                                    }else
                                    {
                                        SdkLogger.warn(logTag + "AD对象为空,无法渲染广告,无法上报竞价成功");
                                    }
                                }

                                @Override
                                public void biddingFailed(double price, int code) {
                                    if (bid != null)
                                    {
                                        // 上报竞价失败
                                        ImpressionReporter.reportBidResult(bid.getLurl(), price, false, code);
                                    }
                                    else
                                    {
                                        SdkLogger.warn(logTag + "AD对象为空,竞价失败无法上报");
                                    }
                                }

                                @Override
                                public void setTemplateAdListener(BXTemplateAd.AdListener listener) {
                                    // The interaction listener can only be attached once imageAd
                                    // exists; before that this call does nothing.
                                    if (imageAd != null)
                                        imageAd.setInteractionListener(listener);
                                }

                                @Override
                                public boolean isReady() {
                                    return ready && isStillValid(requestTime, logTag);
                                }

                                @Override
                                public void destroy() {
                                    // Destroys the renderer first, then clears this object's load
                                    // state through destroyAd().
                                    if (imageAd != null)
                                    {
                                        imageAd.destroy();
                                    }
                                    destroyAd();
                                }
                            };
                            if (bid != null)
                            {
                                stub.bidPrice = bid.getPrice();
                            }
                            // The ad expires at requestTime plus expireTime: with requestTime 1000000
                            // and a 30000 ms expireTime, adValidTime is 1030000.
                            stub.adValidTime = requestTime + expireTime;
                            // 创建图片广告
                            imageAd = new BannerAd(chainMetrics, adTracker);
                            // BannerAd gets the same responseId, timing and size as the stub, plus
                            // the caller's listener for its own callbacks.
                            imageAd.load(context,
                                    responseId,
                                    expireTime,
                                    requestTime,
                                    adWidth,
                                    adHeight,
                                    bid,
                                    stub,
                                    bannerListener);
                        }else
                        {
                            // Reached only when bid is null, for example after destroyAd() ran
                            // before the callback.
                            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "图片广告内容为空"));
                        }
                    }catch (Throwable e)
                    {
                        dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "图片广告数据处理异常: " + e).withCause(e));
                    }
                }

                @Override
                public void onInLineLoaded(VAST.Ad.InLine inLine)
                {
                    // 数据解析成功,加载视频资源后渲染
                    try
                    {
                        // Both the bid and the parsed InLine are required; if either is missing
                        // the content is reported as empty.
                        if (bid != null && inLine != null)
                        {
                            TemplateAdStub stub = new TemplateAdStub() {
                                @Override
                                public void biddingSuccess(double price) {
                                    if (bid != null)
                                    {
                                        // 上报竞价成功
                                        ImpressionReporter.reportBidResult(bid.getNurl(), price, true,-1);
                                        if (videoAd != null)
                                        {
                                            videoAd.setVideoDuration(price);
                                        }
                                    }else
                                    {
                                        SdkLogger.warn(logTag + "AD对象为空,无法渲染广告,无法上报竞价成功");
                                    }
                                }

                                @Override
                                public void biddingFailed(double price, int code) {
                                    if (bid != null)
                                    {
                                        // 上报竞价失败
                                        ImpressionReporter.reportBidResult(bid.getLurl(), price, false, code);
                                    }else
                                    {
                                        SdkLogger.warn(logTag + "AD对象为空,竞价失败无法上报");
                                    }
                                }

                                @Override
                                public void setTemplateAdListener(BXTemplateAd.AdListener listener) {
                                    if (videoAd != null)
                                    {
                                        videoAd.setAdListener(listener);
                                    }
                                }

                                @Override
                                public boolean isReady() {
                                    return ready && isStillValid(requestTime, logTag);
                                }

                                @Override
                                public void destroy() {
                                    if (videoAd != null)
                                    {
                                        videoAd.destroy();
                                    }
                                    destroyAd();
                                }
                            };
                            // bid is known to be non-null here from the check above, so no guard
                            // is needed.
                            stub.bidPrice = bid.getPrice();
                            stub.adValidTime = requestTime + expireTime;
                            stub.materialType = 4;
                            // Created before the download so onFileLoaded can hand it partial
                            // files and the stub can reach it.
                            videoAd = new BannerVideoAd(chainMetrics, adTracker);
                            // Its trackers carry the bid's price until a win notice gives another.
                            videoAd.setVideoDuration(bid.getPrice());
                            // 加载视频资源
                            new VastResourceLoader(context,
                                    inLine,
                                    logTag,
                                    new VastResourceLoader.VastLoadCallback()
                                    {
                                        @Override
                                        public void onFileReady(File localFile)
                                        {
                                            // Each download callback stores its result in the
                                            // shared fields first; renderVideo() reads those
                                            // fields, not the callback arguments.
                                            videoFile = localFile;
                                            renderVideo(stub,inLine);
                                        }

                                        @Override
                                        public void onPathLoaded(String path)
                                        {
                                            videoPath = path;
                                            renderVideo(stub,inLine);
                                        }

                                        @Override
                                        public void onFileLoaded(File localFile, boolean isFullyLoaded)
                                        {
                                            // 先记录本地文件,加载完成后再渲染
                                            videoFile = localFile;
                                            // Each file is passed to the renderer as it arrives,
                                            // but rendering starts only once isFullyLoaded is
                                            // true.
                                            if (videoAd != null)
                                            {
                                                videoAd.setLocalFile(localFile);
                                            }
                                            if (isFullyLoaded)
                                            {
                                                renderVideo(stub,inLine);
                                            }
                                        }

                                        @Override
                                        public void onError(String error)
                                        {
                                            // Download errors arrive as plain strings and are
                                            // wrapped as load failures for the banner listener.
                                            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, error));
                                        }
                                    }, adTracker);
                        }else
                        {
                            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "视频广告内容为空"));
                        }
                    } catch (Throwable e) {
                        dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "视频广告数据处理异常: " + e).withCause(e));
                    }
                }
            });
        }catch (Throwable e)
        {
            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "数据请求出错 : " + e).withCause(e));
        }
    }


    /**
     * 请求失败
     */
    private void dispatchError(AdError error)
    {
        // The full description is logged, while the listener receives the public form from
        // toPublicError(); without a banner listener the error is only logged.
        SdkLogger.warn(logTag + error.getFullMessage());
        // 请求完成失败
        if (bannerListener != null)
        {
            bannerListener.onFailed(error.toBxError());
        }
    }

    /**
     * 执行渲染
     */
    public final void renderVideo(TemplateAdStub stub, VAST.Ad.InLine inLine)
    {
        // Renders only when the renderer, stub, InLine and bid are all present and at least one
        // media source is known, a local file or a non-empty path; otherwise a media failure is
        // reported.
        try
        {
            // 渲染广告
            if (videoAd != null && stub != null && inLine != null && bid != null && (videoFile != null || !TextUtils.isEmpty(videoPath)))
            {
                // If both a file and a path are set, both are passed and BannerVideoAd chooses
                // between them.
                videoAd.show(context, stub, inLine, bid, videoPath, videoFile, expireTime,requestTime, responseId , adWidth ,adHeight, bannerListener);
            }else
            {
                dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "视频资源获取失败"));
            }
        }catch (Throwable e)
        {
            dispatchError(AdError.create(BxErrorCode.AD_LOAD_FAILED, "渲染成功后处理异常: " + e).withCause(e));
        }
    }
    @Override
    public void setup(AdChainMetrics chainMetrics, AdEnvironment environment, AdBidReporter reporter) {
        // Stores the reporter, environment and metrics in fields that requestAd() and the
        // renderers read.
        this.adBidReporter = reporter;
        this.adEnvironment = environment;
        this.chainMetrics = chainMetrics;
        setAdBidReporter(reporter);
        // Renderers that already exist are re-pointed at the new metrics and adTracker, so setup()
        // also takes effect after load() has created them.
        if (imageAd != null)
        {
            imageAd.setCallbacks(this.chainMetrics, adTracker);
        }
        if (videoAd != null)
        {
            videoAd.setListeners(this.chainMetrics, adTracker);
        }

    }
}
