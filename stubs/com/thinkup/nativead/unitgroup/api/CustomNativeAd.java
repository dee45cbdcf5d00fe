// Stand-in for the mediation host's native ad object (com.thinkup.nativead.unitgroup.api), which no
// registry serves. The host reads its texts and images, lays them out in its own view, calls prepare
// with that view, and hears impressions and clicks through its event listener.
package com.thinkup.nativead.unitgroup.api;

import android.view.View;

import com.thinkup.core.api.BaseAd;
import com.thinkup.nativead.api.TUNativePrepareInfo;

import java.util.List;

public abstract class CustomNativeAd extends BaseAd {
    protected String mAdSourceType;
    private List<String> imageUrlList;
    private CustomNativeEventListener eventListener;

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getAdFrom() {
        return null;
    }

    public View getAdMediaView(Object... objects) {
        return null;
    }

    public String getCallToActionText() {
        return null;
    }

    public String getDescriptionText() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public int getNativeAdInteractionType() {
        return 0;
    }

    public String getTitle() {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void prepare(View view, TUNativePrepareInfo prepareInfo) {
    }

    public void destroy() {
        eventListener = null;
    }

    public void setNativeEventListener(CustomNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void notifyAdClicked() {
        if (eventListener != null) {
            eventListener.onAdClicked();
        }
    }

    public void notifyAdImpression() {
        if (eventListener != null) {
            eventListener.onAdImpressed();
        }
    }
}
