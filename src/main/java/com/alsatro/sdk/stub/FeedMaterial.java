/*
 * A native feed ad's material as parsed from the bid's native JSON: texts, images, landing and
 * the tracker URLs. finish() settles the URLs used on open, show and click.
 */
package com.alsatro.sdk.stub;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutable holder filled by setters while parsing. openUrl and impressionUrl stay null until
 * finish() runs, so finish must come after the setters and after addImpressionUrl, and must run
 * again if any of them change later.
 */
public class FeedMaterial {
    private String title;
    private String description;
    private String sponsor;
    private String ctaText;
    private String imageUrl;
    private String iconUrl;
    private int iconWidth;
    private int iconHeight;
    private String landingUrl;
    private String fallbackUrl;
    /**
     * The setters replace these two lists by reference, so passing null to a setter makes the
     * matching getter return null.
     */
    private List<String> clickTrackers = new ArrayList<>();
    private List<String> impressionTrackers = new ArrayList<>();
    /**
     * This list is final and grows only through addImpressionUrl, which drops null and empty
     * strings.
     */
    private final List<String> impressionUrls = new ArrayList<>();
    private String impressionUrl;
    private String openUrl;

    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setSponsor(String sponsor) { this.sponsor = sponsor; }
    public void setCtaText(String ctaText) { this.ctaText = ctaText; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
    public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
    public void setLandingUrl(String landingUrl) { this.landingUrl = landingUrl; }
    public void setFallbackUrl(String fallbackUrl) { this.fallbackUrl = fallbackUrl; }
    public void setClickTrackers(List<String> clickTrackers) { this.clickTrackers = clickTrackers; }
    public void setImpressionTrackers(List<String> impressionTrackers) { this.impressionTrackers = impressionTrackers; }

    public void addImpressionUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            impressionUrls.add(url);
        }
    }

    /** The landing opens the link URL, or its fallback; every tracker of each kind is kept. */
    public void finish() {
        // A non-empty landing URL wins whatever the fallback holds. A landing of "" or null gives
        // the fallback, which may itself be null.
        openUrl = !TextUtils.isEmpty(landingUrl) ? landingUrl : fallbackUrl;
        // Only the first URL added becomes the single impression URL, and none gives null. All of
        // them stay reachable through getWinUrl.
        impressionUrl = impressionUrls.isEmpty() ? null : impressionUrls.get(0);
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getSponsor() { return sponsor; }
    public String getCtaText() { return ctaText; }
    public String getImageUrl() { return imageUrl; }
    public String getIconUrl() { return iconUrl; }
    public String getLandingUrl() { return landingUrl; }
    public String getFallbackUrl() { return fallbackUrl; }
    public String getImpressionUrl() { return impressionUrl; }
    /** Every impression URL of the event trackers. */
    public List<String> getWinUrl() { return impressionUrls; }
    public String getOpenUrl() { return openUrl; }
    /** Every click tracker of the link. */
    public List<String> getClickTrackUrl() { return clickTrackers; }
    public List<String> getImpressionTrackers() { return impressionTrackers; }

    @Override
    public String toString() {
        // Shows only the title, image and open URL. The open URL prints as null before finish().
        return "FeedMaterial{title=" + title + ", image=" + imageUrl + ", open=" + openUrl + "}";
    }
}
