/*
 * Provides a BXTemplateAd whose getters return whatever its public fields hold and whose show,
 * listener, bidding and destroy methods do nothing. Callers set readiness, validity time, price,
 * material type and view through the setters, and nothing here changes them on its own.
 */
package com.alsatro.sdk.stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;

public class TemplateAdStub implements BXTemplateAd {
    /**
     * Defaults are not ready, validity 0, price 0 and material type 2, and no setter checks its
     * argument.
     */
    public boolean ready  = false;
    public long adValidTime =0;
    public double bidPrice = 0;
    public int materialType = 2;

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }
    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }


    @Override
    public long getAdValidTime() {
        return adValidTime;
    }

    @Override public double getBidPrice() { return bidPrice; }
    @Override public int getMaterialType() { return materialType; }


    /**
     * Stays null until setTemplateView is called, and the getter returns it unchanged.
     */
    public View templateView;
    // 返回模板广告的视图
    @Override
    public View getTemplateView() {
        return templateView;
    }
    @Override public void biddingSuccess(double price) {}
    @Override public void biddingFailed(double price, int reason) {}
    @Override public void setTemplateAdListener(AdListener listener) {}
    @Override public void setRewardAdListener(RewardAdListener listener) {}
    @Override  public void setInteractionAdListener(InteractionAdListener listener) {}
    @Override public boolean isReady() { return ready; }
    @Override public void destroy() {}
    @Override public void showSplashAd(ViewGroup splashContainer) {}
    @Override public void showInteractionAd(Activity activity) {}
    /**
     * Show calls neither check isReady nor display anything, so ready reflects only what callers
     * set.
     */
    @Override public void showRewardVideoAd(Activity activity) {}
    public void setReady(boolean ready) { this.ready = ready; }
    public void setAdValidTime(long adValidTime) { this.adValidTime = adValidTime; }
    public void setTemplateView(View templateView) {
        this.templateView = templateView;
    }
}
