/*
 * Adapts a BlueX native ad so TradPlus can use it as a native ad object. The constructor takes the
 * ad's feed material once. getNetworkObj hands that material to TradPlus, and getTPNativeView
 * copies its text and image fields into a TPNativeAdView. registerClickView binds the caller's
 * views to the BlueX ad and forwards show and click events to the inherited mShowListener. clean
 * destroys the wrapped ad.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;

import java.util.ArrayList;
import java.util.List;

public class TPNativeAd extends TPBaseAd {

    public Context context;
    public BXNativeAd nativeAd;
    public BXFeedMaterial feedMaterial;


    public TPNativeAd(Context context, BXNativeAd nativeAdResponse) {
        this.context = context;
        this.nativeAd = nativeAdResponse;
        if (nativeAdResponse != null) {
            // feedMaterial stays null when the response is null, so getNetworkObj then returns
            // null and getTPNativeView returns an empty view.
            this.feedMaterial = nativeAdResponse.getNativeResponse();
        }
    }


    @Override
    public View getRenderView() {
        return null;
    }

    @Override
    public Object getNetworkObj() {
        return feedMaterial;
    }

    @Override
    public int getNativeAdType() {
        return 0;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }

    @Override
    public void clean() {
        // Nulling nativeAd makes a second clean a no-op, and the onAdShow callback checks for null
        // because clean may already have run.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public List<View> getMediaViews() {
        return null;
    }

    @Override
    public void registerClickView(ViewGroup viewGroup, ArrayList<View> arrayList) {
        try {
            nativeAd.registerNativeAdInteraction(context, viewGroup, arrayList, new BXNativeAd.NativeAdListener() {
                @Override
                public void onAdShow() {
                    if (nativeAd != null) {
                        // When the ad is shown, it is reported to itself as the bidding winner at
                        // its own bid price, before TradPlus hears of the impression.
                        nativeAd.biddingSuccess(nativeAd.getBidPrice());
                    }
                    if (mShowListener != null) {
                        mShowListener.onAdShown();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mShowListener != null) {
                        mShowListener.onAdClicked();
                    }
                }
            });
        } catch (Throwable e) {
            // Any throwable during registration is reported and swallowed, including a null
            // nativeAd after clean, so the caller never sees an exception.
            ErrorReporter.report("TradPlus信息流->注册广告交互事件异常 : ", e);
        }
    }

    public TPNativeAdView getTPNativeView() {
        TPNativeAdView nativeAdView = new TPNativeAdView();
        // Without material every field is left unset and an empty view is returned rather than
        // null.
        if (feedMaterial != null) {
            nativeAdView.setTitle(feedMaterial.getTitle());
            nativeAdView.setSubTitle(feedMaterial.getDesc());
            nativeAdView.setCallToAction(feedMaterial.getAdWords());
            nativeAdView.setMainImageUrl(feedMaterial.getImgUrl());
            nativeAdView.setIconImageUrl(feedMaterial.getAdLogoUrl());
            nativeAdView.setAdSource(feedMaterial.getAdSource());
        }
        return nativeAdView;
    }
}
