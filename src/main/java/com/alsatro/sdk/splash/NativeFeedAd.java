/*
 * Loads one self-rendered feed ad through a bid request, parses the first bid's JSON markup into a
 * FeedMaterial, and hands the caller a NativeAdStub that exposes the material, readiness and
 * bid-result reporting. After the caller registers its rendered view, a global-layout listener
 * reports one impression per responseId, and click listeners report one click per responseId while
 * opening the landing page on every click. The static exposedMap and clickedMap are shared by
 * every instance and keyed by the per-load responseId. They gate both reports. loadAd must finish
 * before registerNativeAdInteraction, and destroy3 removes the listeners, the map keys and the OM
 * session.
 */
package com.alsatro.sdk.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.tracking.AdEnvironment;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.verification.OmVerificationInfo;
import com.alsatro.sdk.om.OmSession;
import com.alsatro.sdk.om.OmSessionFactory;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.PriceFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.base.BaseAd;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.stub.FeedMaterial;
import com.alsatro.sdk.stub.FeedMaterialData;
import com.alsatro.sdk.stub.NativeAdStub;
import com.alsatro.sdk.request.BidRequestFactory;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.helper.AdViewHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息流自渲染广告对象
 */
public class NativeFeedAd extends BaseAd {
    /**
     * Prefix for every log line and error message here; it is also passed to isStillValid and the
     * impression reporters to tag their output.
     */
    public final String logTag = "自渲染信息流->";

    /**
     * Built fresh on each successful load. It is read by getNativeResponse, reportShow and the
     * click handler, and set to null by destroy3.
     */
    public FeedMaterial material;
    //自渲染View引用
    public View adView;
    //请求响应原始数据
    public AdData.BidResponse.SeatBid.Bid bid;
    //当前自渲染信息流广告Context上下文
    public Context context;
    //当前信息对象响应ID
    public String responseId = "";
    //加载广告对象的时间戳
    public long loadTime = 0L;
    //当前信息流广告配置对象
    public BXAdConfig adConfig;
    //信息流广告加载事件监听器
    public BXNativeAdListener feedListener;
    //全局布局监听器，用于检测曝光
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    //广告交互事件监听
    public BXNativeAd.NativeAdListener nativeAdListener;
    //曝光跟踪器,用于使用OM SDK监控广告交互
    public OmSession impressionTracker;
    //OM验证参数
    public OmVerificationInfo omVerification;
    //广告中标价格
    public double bidPrice = 0d;
    //用于跟踪信息流当前Activity或Fragment页面多条内容的点击状态，key:responseId,value:点击事件状态
    public static Map<String, Boolean> clickedMap = new ConcurrentHashMap<>();
    /**
     * Shared by all instances, like clickedMap. A key maps to false from load until the first
     * visible layout pass, then to true. destroy3 removes the key, after which the layout listener
     * no longer reports for that ad.
     */
    public static Map<String, Boolean> exposedMap = new ConcurrentHashMap<>();
    /**
     * The object delivered through feedListener.onSuccess. reportShow also checks its isReady
     * before it reports an impression.
     */
    public NativeAdStub biddingAd;

    /**
     * Only stores the context and config. Nothing is requested until loadAd is called.
     */
    public NativeFeedAd(Context context, BXAdConfig adConfig) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    /**
     * Wall-clock milliseconds; loadTime and the validity window are measured in this clock.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the live static map itself, so callers see and change the same state the listeners
     * use.
     */
    public static Map getExposedMap() {
        return exposedMap;
    }

    /**
     * 加载自渲染信息流广告
     *
     * @param listener   广告加载事件监听器
     * @param useBidding 是否参与竞价
     */
    public void loadAd(final BXNativeAdListener listener, boolean useBidding) {
        // Stored before the request so that every failure path, including notifyFailed, can reach
        // the caller.
        this.feedListener = listener;
        this.bidding = useBidding;
        // Exceptions thrown while building or sending the request are reported through
        // notifyFailed instead of reaching the caller.
        try {
            //获取广告竞标请求对象
            final AdData.BidRequest.Imp bidReq = BidRequestFactory.AdRequestBuilder.getInstance().buildImp(adConfig, AdData.AdFormat.NATIVE, 0, 0);
            //请求广告竞标
            requestBid(context, bidReq, adConfig, new BidLoadCallback() {
                @Override
                public void onError(AdError error) {
                    // The request-error path calls the listener only; it does not log and does not
                    // notify adTracker.
                    if (feedListener != null) {
                        feedListener.onFailed(error.toBxError());
                    }
                }

                @Override
                public void onBidsLoaded(List<AdData.BidResponse.SeatBid.Bid> bidList) {
                    // loadTime and a new random responseId are set before the response is
                    // validated. The id later becomes the key for this ad's entries in the shared
                    // click and exposure maps.
                    try {
                        //记录当前时间,以毫秒为单位
                        loadTime = now();
                        //生成当前对接信息流回调对象的唯一ID,用于标识当前信息是否被用户触发点击交互事件,解决用户重复点击上报的问题
                        responseId = UUID.randomUUID().toString();
                        SdkLogger.info(logTag + "广告请求成功的时间: " + loadTime + " ms,responseId : " + responseId);

                        // A null or empty bid list fails the load; only the first bid is used
                        // after this point.
                        if (bidList == null || bidList.size() <= 0) {
                            notifyFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, logTag + "数据为空"));
                            return;
                        }
                        //由于只接受类型为1个信息流bid广告,所以只获取第一个
                        bid = bidList.get(0);
                        //解析广告内容
                        if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
                            // A missing bid or empty markup fails the load before any map entry is
                            // created.
                            notifyFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, logTag + "广告内容为空"));
                            return;
                        }
                        // Parse errors inside this block fail the load and return early, so the
                        // stub is never built.
                        try {
                            //初始化当前广告的曝光与点击状态
                            exposedMap.put(responseId, false);
                            // Both flags start false. The listeners act only when the key exists
                            // with the value false. Next, exp is read as seconds and replaces
                            // expireTime in milliseconds; for example, 300 becomes 300000. A value
                            // of zero or less keeps the inherited expireTime.
                            clickedMap.put(responseId, false);

                            //重置信息流广告的缓存有效期限:获取秒数，转为毫秒
                            if (bid.getExp() > 0)
                                expireTime = bid.getExp() * 1000;

                            SdkLogger.debug(logTag + "原生广告数据 : ", bid.getAdm());
                            // Read into a local so the null check and the calls use the same
                            // reference.
                            AdBidReporter reporter = adBidReporter;
                            if (reporter != null) {
                                reporter.setMaterialType("image");
                                // Reports the raw bid price at load time; biddingSuccess reports
                                // the settled price again later.
                                reporter.reportBidPrice(bid.getPrice());
                            }
                            material = new FeedMaterial();
                            // The markup is a JSON string. Malformed text throws here and is
                            // caught by the parse catch below.
                            JSONObject bidAdm = new JSONObject(bid.getAdm());
                            JSONObject nativeObj = bidAdm.optJSONObject("native");
                            // The native object is required; without it the load fails.
                            if (nativeObj == null || nativeObj.length() <= 0) {
                                notifyFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, logTag + "广告返回native为空"));
                                return;
                            }
                            //原生信息流广告点击对象解析生成
                            JSONObject linkObj = nativeObj.optJSONObject("link");
                            // The link block is optional. Without it the landing URL, fallback URL
                            // and click trackers stay unset.
                            if (linkObj != null && linkObj.length() > 0) {
                                material.setLandingUrl(linkObj.optString("url"));
                                material.setFallbackUrl(linkObj.optString("fallback"));
                                //解析点击链接
                                JSONArray clickTrackers = linkObj.optJSONArray("clicktrackers");
                                material.setClickTrackers(ViewVisibility.parseStringArray(clickTrackers));
                            }
                            //原生信息流广告素材解析生成
                            JSONArray assets = nativeObj.optJSONArray("assets");
                            if (assets != null && assets.length() > 0) {
                                // Each asset is matched on its numeric id. Unknown ids are
                                // skipped, and a later asset with the same id overwrites the field
                                // set by an earlier one.
                                int assetLen = assets.length();
                                for (int i = 0; i < assetLen; i++) {
                                    JSONObject asset = assets.optJSONObject(i);
                                    if (asset == null || asset.length() <= 0) continue;
                                    // optInt returns 0 for a missing or non-numeric id, so such an
                                    // asset matches no branch.
                                    int id = asset.optInt("id");//素材ID
                                    if (id == 1) {//信息流大图素材
                                        JSONObject img = asset.optJSONObject("img");
                                        if (img != null && img.length() > 0) {
                                            material.setImageUrl(img.optString("url"));
                                        }
                                    } else if (id == 2) {//信息流标题
                                        JSONObject titleItem = asset.optJSONObject("title");
                                        if (titleItem != null && titleItem.length() > 0) {
                                            material.setTitle(titleItem.optString("text"));
                                        }
                                    } else if (id == 3) {//广告描述素材
                                        JSONObject desc = asset.optJSONObject("data");
                                        if (desc != null && desc.length() > 0) {
                                            material.setDescription(desc.optString("value"));
                                        }
                                    } else if (id == 4) {//广告赞助方素材
                                        JSONObject sponsored = asset.optJSONObject("data");
                                        if (sponsored != null && sponsored.length() > 0) {
                                            material.setSponsor(sponsored.optString("value"));
                                        }
                                    } else if (id == 5) {//广告icon图标素材
                                        JSONObject icon = asset.optJSONObject("img");
                                        if (icon != null && icon.length() > 0) {
                                            material.setIconUrl(icon.optString("url"));
                                            // Missing w or h values become 0.
                                            material.setIconWidth(icon.optInt("w"));
                                            material.setIconHeight(icon.optInt("h"));
                                        }
                                    } else if (id == 6) {//广告cta素材
                                        JSONObject cta = asset.optJSONObject("data");
                                        if (cta != null && cta.length() > 0) {
                                            material.setCtaText(cta.optString("value"));
                                        }
                                    }
                                }
                            }
                            // 解析事件跟踪器 (eventtrackers)
                            JSONArray eventTrackers = nativeObj.optJSONArray("eventtrackers");
                            if (eventTrackers != null && eventTrackers.length() > 0) {
                                // Trackers whose event and method pair matches neither known
                                // combination are ignored.
                                for (int i = 0; i < eventTrackers.length(); i++) {
                                    JSONObject tracker = eventTrackers.optJSONObject(i);
                                    if (tracker == null || tracker.length() <= 0) continue;

                                    int eventType = tracker.optInt("event");//事件类型
                                    int trackMethod = tracker.optInt("method");//跟踪方式
                                    String trackUrl = tracker.optString("url");//跟踪地址
                                    // Event 1 with method 1 adds an impression URL. Event 555 with
                                    // method 2 is treated as the OM verification tracker.
                                    if (eventType == 1 && trackMethod == 1) {
                                        //曝光事件上报链接
                                        material.addImpressionUrl(trackUrl);
                                    } else if (eventType == 555 && trackMethod == 2) {
                                        //OM验证上报链接
                                        omVerification = new OmVerificationInfo();
                                        // Each matching tracker replaces omVerification, so when
                                        // several are present the last one wins.
                                        omVerification.setUrl(trackUrl);
                                        //解析OM SDK验证参数
                                        JSONObject ext = tracker.optJSONObject("ext");
                                        if (ext != null && ext.length() > 0) {
                                            //提供商标识
                                            String vendorKey = ext.optString("vendor_key", "").trim();
                                            omVerification.setVendorKey(vendorKey);
                                            //验证参数
                                            String params = ext.optString("verification_parameters", "");
                                            omVerification.setParameters(params);
                                        }
                                        SdkLogger.debug(logTag + "服务器返回的OM验证参数 : " + omVerification);
                                    }
                                }
                            }
                            //解析曝光跟踪器
                            JSONArray impTrackers = nativeObj.optJSONArray("imptrackers");
                            // imptrackers is kept separately from the eventtrackers impression
                            // URLs; reportShow sends every entry of this list.
                            material.setImpressionTrackers(ViewVisibility.parseStringArray(impTrackers));
                            //解析完成
                            material.finish();
                            // Parsing is complete. material.finish() has run on the parsed fields
                            // before this log line.
                            SdkLogger.debug(logTag + "原始广告数据解析完成 : " + material);
                        } catch (Throwable ex) {
                            // The cause is attached so the failure carries the original exception.
                            notifyFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, logTag + "数据解析异常: " + ex).withCause(ex));
                            return;
                        }
                        //初始化信息流广告代理对象
                        biddingAd = new NativeAdStub() {
                            @Override
                            public void destroy() {
                                // Destroying the stub releases the outer ad through destroy3.
                                destroyAd();
                            }

                            @Override
                            public boolean isReady() {
                                // Both the ready flag and the expiry check must pass; isStillValid
                                // measures the age from loadTime.
                                return ready && isStillValid(loadTime, logTag);
                            }

                            @Override
                            public BXFeedMaterial getNativeResponse() {
                                // A non-null object is always returned. It is left empty if the
                                // material is null or copying throws.
                                final FeedMaterialData data = new FeedMaterialData();
                                try {
                                    FeedMaterial _material = material;
                                    if (_material != null) {
                                        // The type is fixed at 2 because this class only parses
                                        // image, title, text, icon and CTA assets.
                                        data.materialType = 2;//设置原生信息流纯图片类型广告
                                        data.actionType = AdViewHelper.getInteractionType(bid);
                                        data.ctaText = _material.getCtaText();
                                        data.sponsor = _material.getSponsor();

                                        data.impressionUrl = _material.getImpressionUrl();
                                        data.landingUrl = _material.getLandingUrl();
                                        data.fallbackUrl = _material.getFallbackUrl();

                                        data.description = _material.getDescription();//广告描述
                                        data.title = _material.getTitle();//广告标题

                                        data.iconUrl = _material.getIconUrl();//广告logo
                                        data.imageUrl = _material.getImageUrl();//广告大图
                                    } else {
                                        SdkLogger.warn(logTag + "getNativeResponse()获取原始数据adm为空,广告数据获取失败");
                                    }
                                } catch (Throwable ex) {
                                    ErrorReporter.report(logTag + "自渲染数据组装异常 : ", ex);
                                }
                                return data;
                            }

                            @Override
                            public void registerNativeAdInteraction(final Context context, final View adView, final List<View> clickViews, BXNativeAd.NativeAdListener listener) {
                                try {
                                    // Errors anywhere in registration are reported and swallowed,
                                    // so the caller never sees an exception from this call.
                                    SdkLogger.info(logTag + "注册交互事件");
                                    // 通知链路监控器已注册交互
                                    if (chainMetrics != null) {
                                        // The metrics and the tracker learn of registration before
                                        // the view is bound.
                                        chainMetrics.onRegister();
                                    }
                                    //通知广告跟踪器已注册交互
                                    AdTracker tracker = adTracker;
                                    if (tracker != null) {
                                        tracker.onRegister();
                                    }
                                    //设置自渲染View引用
                                    NativeFeedAd.this.adView = adView;
                                    // Stored for reportShow (onAdShow) and the click handler
                                    // (onAdClick).
                                    nativeAdListener = listener;
                                    //绑定曝光和点击事件
                                    if (context != null) {
                                        //判断是否是主线程
                                        if (ViewVisibility.isMainThread()) {
                                            // Listener and click binding must run on the UI
                                            // thread; off it, the work is posted instead of run
                                            // inline.
                                            bindExposureAndClick(context, clickViews);
                                        } else {
                                            //切换到主线程调用
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    bindExposureAndClick(context, clickViews);
                                                }
                                            };
                                            // An Activity context uses runOnUiThread; any other
                                            // context posts to the shared main-thread handler.
                                            if (context instanceof Activity) {
                                                ((Activity) context).runOnUiThread(runnable);
                                            } else {
                                                //回主线程
                                                PlatformSdk.MainHandlerHolder.get().post(runnable);
                                            }
                                        }
                                    } else {
                                        SdkLogger.warn(logTag + "注册交互事件传入的Context为null");
                                    }
                                } catch (Throwable ex) {
                                    ErrorReporter.report(logTag + "注册交互事件异常 : ", ex);
                                }
                            }

                            @Override
                            public double getBidPrice() {
                                // Returns the price from the bid response, not the settled price
                                // that biddingSuccess stores.
                                return bid.getPrice();
                            }

                            @Override
                            public void biddingSuccess(double btPrice) {
                                // This settled price is what reportShow sends later. If
                                // biddingSuccess is never called, impressions report the default
                                // 0.
                                bidPrice = btPrice;
                                AdBidReporter reporter = adBidReporter;
                                if (reporter != null) {
                                    reporter.reportBidPrice(btPrice);
                                }
                                if (bid != null) {
                                    // A win is reported to the bid's nurl with the win price and a
                                    // loss reason of -1.
                                    ImpressionReporter.reportBidResult(bid.getNurl(), btPrice, true, -1);
                                } else {
                                    SdkLogger.warn(logTag + "AD对象为空,竞价成功无法上报");
                                }
                            }

                            @Override
                            public void biddingFailed(double egPrice, int lossReason) {
                                if (bid != null) {
                                    // A loss is reported to the bid's lurl with the given price
                                    // and loss reason.
                                    ImpressionReporter.reportBidResult(bid.getLurl(), egPrice, false, lossReason);
                                } else {
                                    SdkLogger.warn(logTag + "AD对象为空,竞价失败无法上报");
                                }
                            }
                        };
                        //设置广告缓存有效的状态标志
                        biddingAd.setReady(true);
                        //设置当前广告缓存有效的时间
                        biddingAd.setAdValidTime(loadTime + expireTime);
                        //通知外层广告对象已获取成功
                        if (feedListener != null) {
                            // Just before this, the stub is marked ready and its valid time is set
                            // to loadTime plus expireTime. For example, a loadTime of 1000000 ms
                            // with exp 300 gives 1300000 ms.
                            feedListener.onSuccess(biddingAd);
                        }
                    } catch (Throwable ex) {
                        // This catch covers errors outside parsing, such as stub setup or an
                        // exception thrown by the listener's onSuccess.
                        notifyFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, logTag + "数据请求出错 : " + ex).withCause(ex));
                    }
                }
            });
        } catch (Throwable ex) {
            // Covers exceptions thrown synchronously by request building or requestBid.
            notifyFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, "广告请求异常 : " + ex).withCause(ex));
        }
    }

    /**
     * The common failure path logs the message, informs adTracker with the AdError, and then
     * passes the converted error to the listener.
     */
    private void notifyFailed(AdError error) {
        SdkLogger.warn(logTag + error.getErrorMessage());
        AdTracker tracker = adTracker;
        if (tracker != null) {
            tracker.onRenderFail(error);
        }
        if (feedListener != null) {
            feedListener.onFailed(error.toBxError());
        }
    }

    @Override
    public void setup(AdChainMetrics chainMetrics, AdEnvironment adEnvironment, AdBidReporter adBidReporter) {
        // Stores the three collaborators on fields from BaseAd; they are read later by
        // registration, show and click handling.
        this.adBidReporter = adBidReporter;
        this.adEnvironment = adEnvironment;
        this.chainMetrics = chainMetrics;

        // Also registered through the base setter, besides the direct field assignment above.
        setAdBidReporter(adBidReporter);
        if (adBidReporter != null) {
            // The price is only positive here if biddingSuccess ran before init, so a settled
            // price is not lost when init comes later.
            if (bidPrice > 0) {
                adBidReporter.reportBidPrice(bidPrice);
            }
        }
    }

    /**
     * 绑定自渲染View的曝光事件监听器
     *
     * @param context 上下文
     */
    private void bindExposureAndClick(final Context context, final List<View> clickViews) {
        try {
            // Without a view, neither impressions nor clicks are bound; a warning is logged.
            if (adView != null) {
                //给自渲染View设置全局布局监听器
                adView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    /**
                     * 布局变化时检查广告View是否可见并上报曝光
                     */
                    @Override
                    public void onGlobalLayout() {
                        // This runs on every layout pass of the tree until the listener removes
                        // itself.
                        try {
                            if (adView != null) {
                                // getGlobalVisibleRect returns false when no part of the view is
                                // on screen, so a partly visible view still counts as shown.
                                Rect rect = new Rect();
                                //获取视图的可见的矩形大小并写入到传入的rect对象中，r中将接受可见的坐标点,如果视图一视完全隐藏,则此方法返回false,所以需要先判断真实显示的区域矩形大小是否大于0
                                boolean viewAppear = adView.getGlobalVisibleRect(rect);
                                //获取当前图片显示区域的矩形是否大于0
                                if (viewAppear) {
                                    //控制全局自渲染广告,同一时间段只曝光一次
                                    if (exposedMap != null && exposedMap.containsKey(responseId) && !exposedMap.get(responseId).booleanValue()) {
                                        //标记全局自渲染广告已曝光
                                        checkExposureOnce(adView);
                                        // The flag is set before reporting, so later layout passes
                                        // on this or any other instance with the same responseId
                                        // do not report again.
                                        exposedMap.put(responseId, true);
                                        //移除全局布局观察者,如果是轮播图，后面就不会再次触发了
                                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        //上报曝光状态
                                        reportShow();
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            // After an error, the listener is removed so the failure does not
                            // repeat on every layout pass.
                            ErrorReporter.report(logTag + "页面曝光出现异常 : ", ex);
                            //出现异常后需要取消当前已设置的全局布局监听器
                            adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                // With clickViewsOnly set and a non-empty list, only the listed views get click
                // handlers. Otherwise the whole ad view gets one.
                if (adConfig != null && adConfig.isClickViewsOnly() && clickViews != null && clickViews.size() > 0) {
                    SdkLogger.debug(logTag + "开始给指定view设置点击事件,不再设置整个信息流View点击");
                    for (int i = 0; i < clickViews.size(); i++) {
                        // Each view gets its own listener, but all of them share the same
                        // responseId click flag.
                        bindClick(context, clickViews.get(i));
                    }
                } else {
                    //自渲染信息流广告交互事件设置
                    bindClick(context, adView);
                }

            } else {
                // Registration was made before an ad view was set, so nothing is bound.
                SdkLogger.warn(logTag + "信息流自渲染View获取为空");
            }
        } catch (Throwable ex) {
            ErrorReporter.report(logTag + "点击事件出现异常 : ", ex);
        }
    }

    /**
     * 上报曝光事件
     */
    private void reportShow() {
        // The impression counts only if the stub exists, is ready and is still inside its validity
        // window. Otherwise nothing is reported and no callback is made.
        try {
            //判断接入自渲染信息的实例不为空,并且页面资源有效
            if (biddingAd != null && biddingAd.isReady() && isStillValid(loadTime, logTag)) {
                //通知链路监控器广告已展示
                if (chainMetrics != null) {
                    // Metrics, the tracker and the caller's onAdShow are notified before any URL
                    // is reported.
                    chainMetrics.reportShow();
                }
                //通知广告跟踪器广告曝光
                AdTracker tracker = adTracker;
                if (tracker != null) {
                    tracker.reportShow();
                }
                //通知上层业务广告曝光
                if (nativeAdListener != null) {
                    nativeAdListener.onAdShow();
                }
                //曝光上报
                if (bid != null) {
                    // The bid's burl is reported with the settled bidPrice.
                    ImpressionReporter.report(bidPrice, bid.getBurl(), logTag + "三方");
                }
                if (material != null) {
                    //曝光上报第三方
                    SdkLogger.info(logTag + "曝光事件上报竞胜价格 = " + bidPrice);
                    // The price is turned into text and then formatted. For example, 1.5 becomes
                    // "1.5" before formatting.
                    String eCPM = PriceFormatter.format(bidPrice + "");
                    // The same formatted eCPM goes to the material's win URL and to every
                    // impression tracker.
                    ImpressionReporter.report(eCPM, material.getWinUrl(), logTag + "自定义Event");
                    //上报曝光跟踪链接
                    List<String> list = material.getImpressionTrackers();
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Every imptrackers entry is reported, one call per URL, in list
                            // order.
                            ImpressionReporter.report(eCPM, list.get(i), logTag);
                        }
                    }
                }
                // OM SDK曝光监测
                if (OmSessionFactory.isOmEnabled(bid) && omVerification != null) {
                    // An OM session is created only when it is enabled for this bid and a
                    // verification tracker was parsed. It uses the application context.
                    impressionTracker = OmSessionFactory.createSession(
                            context.getApplicationContext(), adView, omVerification, logTag
                    );

                    if (impressionTracker != null) {
                        // start is called before impression, and this happens once per ad because
                        // reportShow only runs on the first visible layout.
                        impressionTracker.startSession();
                        impressionTracker.reportImpression();
                    }
                }
            } else {
                // An expired or not-ready ad is shown but counts for nothing.
                SdkLogger.warn(logTag + "广告资源已过期,曝光无效,不上报也不回调");
            }
        } catch (Throwable ex) {
            ErrorReporter.report(logTag + "曝光事件处理异常 : ", ex);
        }
    }

    /**
     * 设置自渲染广告点击事件
     */
    private void bindClick(final Context context, View recordView) {
        // A null view gets no handler.
        if (recordView != null) {
            recordView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    try {
                        // Logs the whole shared click map on every click.
                        SdkLogger.warn(logTag + "触发点击,判断是否需要回调,responseId = " + responseId + " -> " + (clickedMap != null ? clickedMap.toString() : "集合为空"));
                        //通知链路监控器用户已点击
                        if (chainMetrics != null) {
                            // Metrics count every click, including repeats.
                            chainMetrics.reportClick(true);
                        }
                        // Only the first click per responseId notifies the caller and reports the
                        // click tracking URL; later clicks skip this block.
                        if (clickedMap != null && clickedMap.containsKey(responseId) && !clickedMap.get(responseId).booleanValue()) {
                            //标记全局自渲染广告已被点击
                            clickedMap.put(responseId, true);
                            if (nativeAdListener != null) {
                                //通知上层业务广告被点击
                                nativeAdListener.onAdClick();
                            }
                            //上报用户点击事件
                            if (material != null) {
                                // Sends the material's click tracking URL.
                                ImpressionReporter.report(material.getClickTrackUrl(), logTag);
                            }
                        }
                        //打开落地页,这里不管是不是点击按钮还是本整个信息流,都强行打开
                        if (material == null) return;
                        //打开网页
                        String url = material.getOpenUrl();
                        // The landing page opens on every click, including repeats that skipped
                        // the report above.
                        AdViewHelper.openUrl(context, url, null, chainMetrics, 1, "");
                    } catch (Throwable ex) {
                        ErrorReporter.report(logTag + "给指定View设置点击事件,触发点击事件异常 :", ex);
                    }
                }
            });
        }
    }

    /**
     * 释放广告资源并清理曝光与点击状态
     */
    @Override
    public void destroyAd() {
        // Errors during cleanup are reported and swallowed, so some fields may stay set if an
        // earlier step throws.
        try {
            SdkLogger.info(logTag + "开始执行页面销毁接口");
            // Reset so that a later checkExposureOnce can fire again.
            appearReported = false;
            // The listener is removed only while both the view and the listener are still known.
            if (adView != null && layoutListener != null) {
                //移除全局布局观察者
                adView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
            // 清理OM SDK资源
            if (impressionTracker != null) {
                // The OM session is released through its factory and the reference is cleared.
                OmSessionFactory.finishSession(impressionTracker);
                impressionTracker = null;
            }
            //清理点击状态的广告对象标识
            if (!TextUtils.isEmpty(responseId)) {
                // Removing the keys means any click or layout listener still attached finds no
                // entry and does nothing.
                if (clickedMap != null)
                    clickedMap.remove(responseId);
                if (exposedMap != null)
                    exposedMap.remove(responseId);
                // Cleared so a second destroy3 call skips the map removal.
                responseId = "";
            }
            //释放广告相关标识引用
            adConfig = null;
            bid = null;
            nativeAdListener = null;
            material = null;
            biddingAd = null;
            loadTime = 0;
        } catch (Throwable ex) {
            ErrorReporter.report(logTag + "页面销毁异常: ", ex);
        }
    }

    /**
     * Set by checkExposureOnce and reset by destroy3; it limits chainMetrics.onAppear to one call per
     * load.
     */
    public boolean appearReported;
    /**
     * View可见时只上报一次广告出现事件
     */
    private void checkExposureOnce(View view) {
        try {
            // Once the appear event has been reported, later calls return at once.
            if (appearReported)
                return;
            // isShown requires the view and all its ancestors to be visible and attached, so this
            // check is stricter than the layout listener's rectangle check.
            if (chainMetrics != null && view != null && view.isShown()) {
                Rect rect = new Rect();
                // The flag is set only when part of the view is on screen, so a hidden view can be
                // checked again later.
                if (view.getGlobalVisibleRect(rect)) {
                    appearReported = true;
                    chainMetrics.reportViewAppear();
                }
            }
        } catch (Throwable ex) {
            // Failures are only logged; the caller goes on to mark the exposure and report the
            // impression anyway.
            SdkLogger.warn(logTag + "reportAdViewAppear 异常: " + ex.getMessage());
        }
    }
}
