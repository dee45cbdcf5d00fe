/*
 * Declares how a reward ad built from already-fetched bid data is presented over an Activity, as
 * video or image, with tracking objects attached through bindChain.
 */
package com.alsatro.sdk.show;

import android.app.Activity;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public interface ShowStrategy {
    void showRewardVideo(Activity activity, BXAdConfig config, List<VAST.Ad.InLine> vastsInLine,List<AdData.BidResponse.SeatBid.Bid> bidList, long bidId, double bidPrice, String currency, BXTemplateAd.BaseAdListener listener);
    void showRewardImage(Activity activity,List<String> listImageUrl, List<AdData.BidResponse.SeatBid.Bid> bidList,double bidPrice, String currency, BXTemplateAd.BaseAdListener listener);
    /**
     * Swaps the metrics and tracker that an implementation reports to for its later show calls.
     */
    void bindChain(AdChainMetrics metrics, AdTracker chainHandler);
}
