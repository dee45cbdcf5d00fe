/*
 * Wraps either a template ad or a self-rendered feed ad from the BX SDK as a TopOn CustomNativeAd.
 * For the self-rendered kind, the constructor stores the ad's material, and the text and image
 * getters answer from it. When there is no material, each getter falls back to the superclass
 * value. prepare() binds the host view and its click views to the BX ad and forwards the ad's
 * click and impression callbacks through notifyAdClicked and notifyAdImpression. The template kind
 * hands out its view through getAdMediaView instead. destroy() releases whichever wrapped ad is
 * held.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;
import com.thinkup.nativead.api.TUNativePrepareInfo;
import com.thinkup.nativead.unitgroup.api.CustomNativeAd;

import java.util.ArrayList;
import java.util.List;

public class TopOnNativeAd extends CustomNativeAd implements BXNativeAd.NativeAdListener {

    /**
     * Set only by the self-render constructor. It stays null for template ads, and prepare() binds
     * nothing while it is null.
     */
    public BXNativeAd nativeAd;
    public BXTemplateAd templateAd;

    /**
     * Null for template ads or when the BX ad returned no material, and in that case every
     * overridden getter returns the superclass value.
     */
    public BXFeedMaterial feedMaterial;
    /**
     * Reported to TopOn unchanged through isNativeExpress().
     */
    public boolean isTemplateAd;

    /**
     * 模版渲染
     */
    public TopOnNativeAd(BXTemplateAd ad, boolean isTemplateAd) {
        // Leaves nativeAd and feedMaterial null, so the text getters fall back to the superclass
        // and prepare() returns early.
        this.templateAd = ad;
        this.isTemplateAd = isTemplateAd;
    }

    /**
     * 自渲染信息流
     */
    public TopOnNativeAd(BXNativeAd ad, boolean isTemplate) {
        // Any throw here is reported and swallowed, so the object is still built. Fields assigned
        // before the throw keep their values and later ones stay at their defaults.
        try {
            this.nativeAd = ad;
            this.isTemplateAd = isTemplate;
            feedMaterial = ad.getNativeResponse();
            if (feedMaterial != null) {
                String imgUrl = feedMaterial.getImgUrl();
                // The image list is set only for a non-empty URL and always holds exactly one
                // entry.
                if (!TextUtils.isEmpty(imgUrl)) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(imgUrl);
                    setImageUrlList(list);
                }
                int materialType = feedMaterial.getMaterialType();
                // Material type 2 sets mAdSourceType to "2" and type 4 sets it to "1". Any other
                // type leaves the superclass value untouched.
                if (materialType == 2) {
                    super.mAdSourceType = "2";
                } else if (materialType == 4) {
                    super.mAdSourceType = "1";
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report("TopOn-信息流NativeAd对象创建异常: ", th);
        }
    }

    @Override
    public void destroy() {
        // The superclass is destroyed first. Nulling each reference afterwards makes a second
        // destroy() call do nothing for the wrapped ads.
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

    @Override
    public String getAdFrom() {
        if (feedMaterial != null) {
            return feedMaterial.getAdSource();
        }
        return super.getAdFrom();
    }

    @Override
    public View getAdMediaView(Object... objects) {
        // A template ad's view takes precedence over any media view the superclass would give.
        if (templateAd != null) {
            return templateAd.getTemplateView();
        }
        return super.getAdMediaView(objects);
    }

    @Override
    public String getCallToActionText() {
        if (feedMaterial != null) {
            return feedMaterial.getAdWords();
        }
        return super.getCallToActionText();
    }

    @Override
    public String getDescriptionText() {
        if (feedMaterial != null) {
            return feedMaterial.getDesc();
        }
        return super.getDescriptionText();
    }

    @Override
    public String getIconImageUrl() {
        if (feedMaterial != null) {
            // The icon URL is taken from the material's ad logo URL.
            return feedMaterial.getAdLogoUrl();
        }
        return super.getIconImageUrl();
    }

    @Override
    public String getMainImageUrl() {
        if (feedMaterial != null) {
            return feedMaterial.getImgUrl();
        }
        return super.getMainImageUrl();
    }

    @Override
    public int getNativeAdInteractionType() {
        if (feedMaterial != null) {
            // BX action types are remapped: 1 becomes 2, 2 becomes 1, and 3 stays 3. Any other
            // value, such as 0, falls through to the superclass result.
            int type = feedMaterial.getAdActionType();
            if (type == 1) {
                return 2;
            } else if (type == 2) {
                return 1;
            } else if (type == 3) {
                return 3;
            }
        }
        return super.getNativeAdInteractionType();
    }

    @Override
    public String getTitle() {
        if (feedMaterial != null) {
            return feedMaterial.getTitle();
        }
        return super.getTitle();
    }

    @Override
    public boolean isNativeExpress() {
        SdkLogger.debug("TopOn信息流广告是否模版渲染,isTemplateAd = " + isTemplateAd);
        return isTemplateAd;
    }

    @Override
    public void onAdClick() {
        // Clicks and shows received through this class's own listener methods reach TopOn the same
        // way as those from the listener registered in prepare().
        notifyAdClicked();
    }

    @Override
    public void onAdShow() {
        notifyAdImpression();
    }


    @Override
    public void prepare(View view, TUNativePrepareInfo tuNativePrepareInfo) {
        // The superclass prepare always runs first, even when the BX binding below is skipped.
        super.prepare(view, tuNativePrepareInfo);
        if (nativeAd == null || view == null) {
            Log.e("BX_SDK_ADS", "TopOn自渲染prepare()绑定失败,Ad对象是否为空: " + (null == nativeAd));
            return;
        }
        // If the prepare info is null, a null click-view list is passed on to the BX ad.
        List<View> clickViews = tuNativePrepareInfo == null ? null : tuNativePrepareInfo.getClickViewList();
        // Each callback logs and then forwards to TopOn, so clicks and impressions reach TopOn
        // only after this registration succeeds.
        nativeAd.registerNativeAdInteraction(view.getContext(), view, clickViews, new BXNativeAd.NativeAdListener() {
            public void onAdClick() {
                SdkLogger.debug("TopOn自渲染信息被点击");
                notifyAdClicked();
            }

            public void onAdShow() {
                SdkLogger.debug("TopOn自渲染信息流曝光");
                notifyAdImpression();
            }
        });
    }
}
