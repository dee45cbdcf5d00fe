/*
 * Provides a BXNativeAd that renders nothing. Its interaction, bidding and destroy calls do
 * nothing, its price is always 0 and its material is always null. Only readiness, validity time
 * and material type hold state, each changeable by its setter.
 */
package com.alsatro.sdk.stub;

import android.content.Context;
import android.view.View;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;

import java.util.List;

public class NativeAdStub implements BXNativeAd {
    /**
     * Defaults are not ready, validity time 0 and material type 2, until a caller uses the
     * setters.
     */
    public boolean ready = false;
    public long adValidTime =0;
    public int materialType = 2;

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }


    @Override
    public long getAdValidTime() {
        return adValidTime;
    }

    @Override public double getBidPrice() { return 0; }
    @Override public int getMaterialType() { return materialType; }
    @Override public void biddingSuccess(double price) {}
    @Override public void biddingFailed(double price, int reason) {}
    @Override
    public void registerNativeAdInteraction(
            Context context,
            View clickView,
            List<View> imgList,
            BXNativeAd.NativeAdListener adListener
    ) {}
    @Override public boolean isReady() { return ready; }
    @Override public void destroy() {}

    @Override
    public BXFeedMaterial getNativeResponse(){
        // Returns null whatever the readiness, so callers reading the material must handle null.
        return null ;
    }
    public void setReady(boolean ready) { this.ready = ready; }
    public void setAdValidTime(long adValidTime) { this.adValidTime = adValidTime; }
}
