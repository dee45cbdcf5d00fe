/*
 * Presents a BlueX feed or template ad to TopOn as a CustomNativeAd. When built from a BXNativeAd,
 * it copies the image URL and source type once, then answers every text and image query from the
 * cached feed material, falling back to the superclass when no material exists. prepare hands the
 * rendered view to the BlueX ad, and that ad's show and click callbacks become TopOn impression
 * and click notifications. destroy releases whichever wrapped ad is held.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import android.text.TextUtils;
import android.view.View;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.secmtp.sdk.nativead.api.ATNativePrepareInfo;
import com.secmtp.sdk.nativead.unitgroup.api.CustomNativeAd;

import java.util.ArrayList;
import java.util.List;

public class ATNativeAd extends CustomNativeAd implements BXNativeAd.NativeAdListener {

    public BXNativeAd nativeAd;
    public BXTemplateAd templateAd;
    public BXFeedMaterial feedMaterial;
    public boolean isTemplateAd;

    /**
     * Template path: feedMaterial stays null, so every content getter falls back to the superclass
     * and only getAdMediaView returns BlueX content.
     */
    public ATNativeAd(BXTemplateAd templateAd, boolean isTemplateAd) {
        this.templateAd = templateAd;
        this.isTemplateAd = isTemplateAd;
    }

    public ATNativeAd(BXNativeAd nativeAd, boolean isTemplateAd) {
        // Any Throwable here is reported, not thrown, so the object can come back partly filled;
        // for example, a null nativeAd leaves feedMaterial null and all getters on their
        // fallbacks.
        try {
            this.nativeAd = nativeAd;
            this.isTemplateAd = isTemplateAd;
            feedMaterial = nativeAd.getNativeResponse();
            if (feedMaterial != null) {
                String imageUrl = feedMaterial.getImgUrl();
                // An empty or null URL leaves the superclass image list untouched rather than
                // setting a one-element list holding an empty string.
                if (!TextUtils.isEmpty(imageUrl)) {
                    List<String> imageUrlList = new ArrayList<>();
                    imageUrlList.add(imageUrl);
                    setImageUrlList(imageUrlList);
                }
                // Material type 4 sets mAdSourceType to "1" and type 2 sets it to "2"; case 2 runs
                // into default, which only breaks, so any other type keeps the superclass value.
                int materialType = feedMaterial.getMaterialType();
                switch (materialType) {
                    case 4:
                        mAdSourceType = "1";
                        break;
                    case 2:
                        mAdSourceType = "2";
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report("TopOn-AnyThink-信息流ATNativeAd对象创建异常: ", e);
        }
    }

    @Override
    public View getAdMediaView(Object... object) {
        // A template ad supplies its own finished view; otherwise TopOn's default media view is
        // used.
        if (templateAd != null) {
            return templateAd.getTemplateView();
        }
        return super.getAdMediaView(object);
    }

    @Override
    public String getAdFrom() {
        if (feedMaterial != null) {
            return feedMaterial.getAdSource();
        }
        return super.getAdFrom();
    }

    @Override
    public String getMainImageUrl() {
        if (feedMaterial != null) {
            return feedMaterial.getImgUrl();
        }
        return super.getMainImageUrl();
    }

    @Override
    public String getTitle() {
        if (feedMaterial != null) {
            return feedMaterial.getTitle();
        }
        return super.getTitle();
    }

    @Override
    public String getDescriptionText() {
        if (feedMaterial != null) {
            return feedMaterial.getDesc();
        }
        return super.getDescriptionText();
    }

    @Override
    public String getCallToActionText() {
        if (feedMaterial != null) {
            return feedMaterial.getAdWords();
        }
        return super.getCallToActionText();
    }

    @Override
    public String getIconImageUrl() {
        if (feedMaterial != null) {
            return feedMaterial.getAdLogoUrl();
        }
        return super.getIconImageUrl();
    }


    @Override
    public boolean isNativeExpress() {
        SdkLogger.debug("TopOn-AnyThink->信息流广告是否模版渲染,isTemplateAd = " + isTemplateAd);
        return isTemplateAd;
    }

    // Maps the material's action type to the TopOn interaction type
    @Override
    public int getNativeAdInteractionType() {
        if (feedMaterial != null) {
            // For example, action type 1 returns 2 and type 2 returns 1, while type 3 maps to
            // itself; any other type, or missing material, uses the superclass value.
            int adActionType = feedMaterial.getAdActionType();
            if (adActionType == 1) {
                return 2;
            }
            if (adActionType == 2) {
                return 1;
            }
            if (adActionType == 3) {
                return 3;
            }
        }
        return super.getNativeAdInteractionType();
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        // The superclass prepare runs first, and the BlueX registration happens only when both the
        // ad and the view exist. A null prepare info registers with a null click list.
        super.prepare(view, nativePrepareInfo);
        if (nativeAd != null && view != null) {
            // This anonymous listener, not this object's own onAdShow/onAdClick, receives the
            // callbacks; it adds a log line before notifying TopOn.
            nativeAd.registerNativeAdInteraction(view.getContext(), view, nativePrepareInfo != null ? nativePrepareInfo.getClickViewList() : null, new BXNativeAd.NativeAdListener() {
                @Override
                public void onAdClick() {
                    SdkLogger.debug("TopOn-AnyThink->自渲染信息被点击");
                    notifyAdClicked();
                }

                @Override
                public void onAdShow() {
                    SdkLogger.debug("TopOn-AnyThink->自渲染信息流曝光");
                    notifyAdImpression();
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Each wrapped ad is destroyed and then nulled, so a second destroy call does not destroy
        // it again.
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    /**
     * Listener callbacks for when this object is registered directly; each maps one-to-one onto
     * TopOn's impression or click notification.
     */
    @Override
    public void onAdShow() {
        this.notifyAdImpression();
    }

    @Override
    public void onAdClick() {
        this.notifyAdClicked();
    }
}
