/*
 * The material a host reads from a native ad (getNativeResponse).
 */
package com.alsatro.sdk.stub;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;

public class FeedMaterialData implements BXFeedMaterial {
    public int materialType;
    public String title;
    public String description;
    public String imageUrl;
    public String iconUrl;
    public String sponsor;
    public String ctaText;
    public String impressionUrl;
    public String landingUrl;
    public String fallbackUrl;
    /** How a tap opens the landing page, as the bid says: 1 in the app, 2 in the system browser. */
    public int actionType = 1;

    @Override public String getTitle() { return title; }
    @Override public String getDesc() { return description; }
    @Override public String getImgUrl() { return imageUrl; }
    @Override public String getAdLogoUrl() { return iconUrl; }
    @Override public String getAdSource() { return sponsor; }
    @Override public String getAdWords() { return ctaText; }
    @Override public int getAdActionType() { return actionType; }
    @Override public int getMaterialType() { return materialType; }
}
