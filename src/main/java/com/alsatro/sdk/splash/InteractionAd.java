/*
 * Loads a full-screen ad: one or two bids, either VAST videos (each parsed and its media fetched
 * before the ad counts as rendered; for a cache request the media loads lazily, when it plays) or
 * HTML offers (rendered at once). The ad handed to the caller is shown as a dialog
 * (showInteractionAd) or as its own screen (showRewardVideoAd), with the price settled by the
 * host's bidding notice.
 */
package com.alsatro.sdk.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.base.BaseAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.config.AdConfig;
import com.alsatro.sdk.listener.AdLoadListener;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.request.BidRequestFactory;
import com.alsatro.sdk.show.ActivityShowStrategy;
import com.alsatro.sdk.show.DialogShowStrategy;
import com.alsatro.sdk.show.ShowStrategy;
import com.alsatro.sdk.stub.TemplateAdStub;
import com.alsatro.sdk.support.PriceFormatter;
import com.alsatro.sdk.support.ScreenSizeUtils;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.tracking.AdEnvironment;
import com.alsatro.sdk.tracking.ImpressionReporter;
import com.alsatro.sdk.vast.VastLoader;
import com.alsatro.sdk.vast.VastResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InteractionAd extends BaseAd {
    public final String logTag = "插屏->";
    public static final String CURRENCY = "USD";
    public final Context context;
    public BXAdConfig adConfig;
    public BXInteractionAdListener loadListener;
    /**
     * Holds at most two bids with a non-empty adm. The first one decides the price, the expiry,
     * whether the ad is video, and where win and loss notices go.
     */
    public List<AdData.BidResponse.SeatBid.Bid> bids = new ArrayList<>();
    /**
     * Filled by the VAST loader callbacks and copied when the ad is shown.
     */
    public final List<VAST.Ad.InLine> inLines = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when the bids arrive; the ad stays valid until requestTime + expireTime.
     */
    public long requestTime;
    public double price;
    public TemplateAdStub templateAd;
    public BXTemplateAd.BaseAdListener showListener;
    /**
     * Count of media still awaited before rendering. It starts at the number of bids, drops by one
     * per ready media, and is held at -1 once rendering has failed.
     */
    private int pendingMedia;

    public InteractionAd(Context context, BXAdConfig adConfig) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    /**
     * Subclasses can override this to request another format, which also changes the Imp's instl
     * flag.
     */
    protected AdData.AdFormat getFormat() {
        return AdData.AdFormat.INTERSTITIAL;
    }

    public void loadAd(BXInteractionAdListener listener, boolean forCache) {
        this.loadListener = listener;
        // templateMode later decides whether video files are downloaded now or only when played.
        this.templateMode = forCache;
        AdData.BidRequest.Imp imp = BidRequestFactory.AdRequestBuilder.getInstance().buildImp(adConfig,
            getFormat(), ScreenSizeUtils.getScreenWidth(context), ScreenSizeUtils.getScreenHeight(context));
        requestBid(context, imp, adConfig, new BidLoadCallback() {
            @Override
            public void onBidsLoaded(List<AdData.BidResponse.SeatBid.Bid> list) {
                requestTime = System.currentTimeMillis();
                for (AdData.BidResponse.SeatBid.Bid bid : list) {
                    // Keeps the first two bids that have an adm, in server order, and skips null
                    // or empty ones; e.g. [empty, A, B, C] keeps [A, B].
                    if (bid != null && !TextUtils.isEmpty(bid.getAdm()) && bids.size() < 2) {
                        bids.add(bid);
                    }
                }
                if (bids.isEmpty()) {
                    loadFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, logTag + "广告adm数据为空"));
                    return;
                }
                AdData.BidResponse.SeatBid.Bid first = bids.get(0);
                price = first.getPrice();
                // The bid's exp is in seconds and becomes milliseconds, e.g. 300 gives 300000.
                // With exp 0 or less, the video or image default is used.
                expireTime = first.getExp() > 0 ? first.getExp() * 1000L
                    : isVideo() ? AdConfig.DEFAULT_VIDEO_TIMEOUT : AdConfig.DEFAULT_IMAGE_TIMEOUT;
                if (adBidReporter != null) {
                    adBidReporter.setMaterialType(isVideo() ? "video" : "image");
                    adBidReporter.reportBidPrice(price);
                }
                // Built only after the price and expiry are set, because createTemplateAd copies
                // both into the ad.
                templateAd = createTemplateAd();
                if (chainMetrics != null) {
                    chainMetrics.reportLoadSuccess();
                }
                // Load success is reported before any media is ready; readiness follows later
                // through onRenderSuccess or onRenderFailed.
                if (loadListener != null) {
                    loadListener.onLoadSuccess(templateAd);
                }
                if (isVideo()) {
                    loadVideos();
                } else {
                    rendered();
                }
            }

            @Override
            public void onError(AdError error) {
                loadFailed(error);
            }
        });
    }

    public boolean isVideo() {
        // With no bids the adm is empty, so the ad is not video.
        String adm = bids.isEmpty() ? "" : bids.get(0).getAdm();
        return adm.contains("<VAST") || adm.contains("<vast");
    }

    private void loadVideos() {
        // One pending count per bid. Each bid's VAST is parsed on its own, and the ad renders only
        // after every bid has reported its media ready.
        pendingMedia = bids.size();
        for (AdData.BidResponse.SeatBid.Bid bid : bids) {
            VastLoader.getInstance().parse(bid.getAdm(), new AdLoadListener() {
                @Override
                public void onListLoaded(List<VAST.Ad.InLine> vastList) {
                }

                @Override
                public void onFailed(AdError error) {
                    // A parse failure of any one bid fails the render of the whole ad.
                    renderFailed(error.getErrorMessage());
                }

                @Override
                public void onReady() {
                }

                @Override
                public void onInLineLoaded(VAST.Ad.InLine inLine) {
                    inLines.add(inLine);
                    // For a cache load nothing is downloaded, so the inline counts as ready at
                    // once.
                    if (templateMode) {
                        SdkLogger.info(logTag + "缓存请求,视频素材在播放时加载: " + VastResourceLoader.getVideoUrl(inLine));
                        mediaReady();
                        return;
                    }
                    new VastResourceLoader(context, inLine, logTag, new VastResourceLoader.VastLoadCallback() {
                        @Override
                        public void onFileReady(File localFile) {
                            mediaReady();
                        }

                        @Override
                        public void onPathLoaded(String path) {
                            mediaReady();
                        }

                        @Override
                        public void onFileLoaded(File localFile, boolean isFullyLoaded) {
                            // Partial downloads do not count; only a fully loaded file marks this
                            // media ready.
                            if (isFullyLoaded) {
                                mediaReady();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            renderFailed(error);
                        }
                    }, adTracker);
                }
            });
        }
    }

    /**
     * Synchronized together with renderFailed. With two bids, the first call takes the count from
     * 2 to 1 and the second from 1 to 0, which renders. After a failure the count is -1, further
     * decrements never reach 0, and render success is not reported.
     */
    private synchronized void mediaReady() {
        if (--pendingMedia == 0) {
            rendered();
        }
    }

    private void rendered() {
        // The ad reports ready from here on, as long as its validity window has not passed.
        templateAd.setReady(true);
        if (adTracker != null) {
            adTracker.onRenderSuccess();
        }
        if (loadListener != null) {
            loadListener.onRenderSuccess(templateAd);
        }
    }

    private synchronized void renderFailed(String message) {
        // Only the first failure is reported, and the -1 marker also blocks the success path.
        if (pendingMedia < 0) {
            return;
        }
        pendingMedia = -1;
        AdError error = AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, logTag + message);
        if (adTracker != null) {
            adTracker.onRenderFail(error);
        }
        if (loadListener != null) {
            loadListener.onRenderFailed(error.toBxError());
        }
    }

    private void loadFailed(AdError error) {
        // The failure goes to the chain metrics under the "load" stage and to the listener; no
        // render callback follows it.
        SdkLogger.warn(logTag + error.getFullMessage());
        if (chainMetrics != null) {
            chainMetrics.reportLoadError("load", error);
        }
        if (loadListener != null) {
            loadListener.onLoadFailed(error.toBxError());
        }
    }

    private TemplateAdStub createTemplateAd() {
        TemplateAdStub ad = new TemplateAdStub() {
            @Override
            public void biddingSuccess(double settled) {
                // The settled price replaces the bid price, so a later show puts it into
                // ${AUCTION_PRICE} and passes it to the strategy. The win notice goes to the first
                // bid's nurl.
                price = settled;
                ImpressionReporter.reportBidResult(bids.get(0).getNurl(), settled, true, -1);
            }

            @Override
            public void biddingFailed(double winPrice, int reason) {
                // The loss notice goes to the first bid's lurl, with the winning price and the
                // reason.
                ImpressionReporter.reportBidResult(bids.get(0).getLurl(), winPrice, false, reason);
            }

            @Override
            public void setInteractionAdListener(InteractionAdListener listener) {
                // The interaction and reward listeners share one field, so whichever was set last
                // receives the show events.
                showListener = listener;
            }

            @Override
            public void setRewardAdListener(RewardAdListener listener) {
                showListener = listener;
            }

            @Override
            public boolean isReady() {
                // Both the render flag and the validity window measured from requestTime must
                // hold.
                return ready && isStillValid(requestTime, logTag);
            }

            @Override
            public void showInteractionAd(Activity activity) {
                show(activity, new DialogShowStrategy(chainMetrics, adTracker));
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                show(activity, new ActivityShowStrategy(chainMetrics, adTracker));
            }

            @Override
            public void destroy() {
                destroyAd();
            }
        };
        // Copies the bid price and the absolute expiry time into the ad; the material type is 4
        // for video and 2 otherwise.
        ad.setBidPrice(price);
        ad.setAdValidTime(requestTime + expireTime);
        ad.setMaterialType(isVideo() ? 4 : 2);
        return ad;
    }

    public void show(Activity activity, ShowStrategy strategy) {
        if (chainMetrics != null) {
            // The show call is counted before the readiness check, so failed shows are counted
            // too.
            chainMetrics.reportShowCalled();
        }
        // An ad that is unrendered or expired fails the show through onVideoError, for HTML offers
        // as well as video.
        if (!templateAd.isReady()) {
            AdError error = AdError.create(BxErrorCode.AD_NOT_READY, logTag + "广告未就绪或已过期,展示失败");
            SdkLogger.warn(error.getErrorMessage());
            if (chainMetrics != null) {
                chainMetrics.reportShowError(error);
            }
            if (showListener != null) {
                showListener.onVideoError();
            }
            return;
        }
        if (isVideo()) {
            // The strategy gets a copy of inLines, so later additions do not change the list it
            // holds.
            strategy.showRewardVideo(activity, adConfig, new ArrayList<>(inLines), bids, requestTime, price,
                CURRENCY, showListener);
        } else {
            List<String> htmlList = new ArrayList<>();
            // Each bid becomes a full HTML page whose body has no margin or padding and a
            // transparent background, with ${AUCTION_PRICE} in the adm replaced by the formatted
            // current price.
            for (AdData.BidResponse.SeatBid.Bid bid : bids) {
                htmlList.add(String.format("<html><head><style>body{margin:0;padding:0;background-color:transparent;}</style></head><body>%s</body></html>",
                    bid.getAdm().replace("${AUCTION_PRICE}", PriceFormatter.format(price + ""))));
            }
            strategy.showRewardImage(activity, htmlList, bids, price, CURRENCY, showListener);
        }
    }

    @Override
    public void setup(AdChainMetrics chainMetrics, AdEnvironment environment, AdBidReporter reporter) {
        // If loadAd runs without this, the metrics and stats reports are skipped, because each use
        // is null-checked.
        this.chainMetrics = chainMetrics;
        this.adEnvironment = environment;
        setAdBidReporter(reporter);
    }

    @Override
    public void destroyAd() {
        // Later load and render callbacks are dropped, and a show started afterwards passes no
        // listener to the strategy.
        loadListener = null;
        showListener = null;
    }
}
