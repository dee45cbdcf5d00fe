package com.alsatro.sdk.cache;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.request.AdType;

/** A loaded ad kept for a later request of its slot. */
public class CachedAd {
    private final Object ad;
    public final AdType adType;

    public CachedAd(Object ad, AdType adType) {
        this.ad = ad;
        this.adType = adType;
    }

    public Object getAd() {
        return ad;
    }

    /** Ready and still within its validity. */
    public boolean isUsable() {
        if (ad instanceof BXTemplateAd) {
            return ((BXTemplateAd) ad).isReady();
        }
        return ad instanceof BXNativeAd && ((BXNativeAd) ad).isReady();
    }
}
