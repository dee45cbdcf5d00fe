/*
 * Builds up to two Offer records from the parsed VAST InLines and the bid list, pairing them by
 * position. Each offer's fields are exposed through First and Second getters that return null or 0
 * when that offer is absent. Each Offer resolves its Linear and video URL through
 * VastResourceLoader once, at construction. It keeps the cache file only if it already exists on
 * disk and parses the Linear's duration into milliseconds. Durations stay mutable so callers can
 * replace the parsed value, and the total is their sum.
 */
package com.alsatro.sdk.ads.bean;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.VAST.Ad.InLine;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.Linear;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.vast.VastResourceLoader;

import java.io.File;
import java.util.List;

/**
 * 一次展示的视频素材：一个或两个 Offer（InLine + Bid），每个 Offer 的视频地址、本地缓存文件、
 * 追踪事件、点击信息与时长。两个 Offer 时为多 Offer 模式。
 */
public class MultiCreativeMaterial {
    private final Offer first;
    private final Offer second;

    /**
     * The InLines decide how many offers exist, and a missing or short bid list only leaves an
     * offer's bid null. Example: two InLines and one bid give a first offer with bid 0 and a
     * second offer with a null bid, so isMulti is true but getSecondPrice returns 0.
     */
    public MultiCreativeMaterial(Context context, List<InLine> inLines, List<AdData.BidResponse.SeatBid.Bid> bids) {
        first = inLines != null && inLines.size() > 0 ? new Offer(context, inLines.get(0), bid(bids, 0)) : null;
        second = inLines != null && inLines.size() > 1 ? new Offer(context, inLines.get(1), bid(bids, 1)) : null;
    }

    private static AdData.BidResponse.SeatBid.Bid bid(List<AdData.BidResponse.SeatBid.Bid> bids, int i) {
        // A null list or an index past its end yields null instead of throwing.
        return bids != null && bids.size() > i ? bids.get(i) : null;
    }

    public boolean isMulti() {
        return first != null && second != null;
    }

    public AdData.BidResponse.SeatBid.Bid getFirstAd() {
        return first != null ? first.bid : null;
    }

    public AdData.BidResponse.SeatBid.Bid getSecondAd() {
        return second != null ? second.bid : null;
    }

    public InLine getFirstInLine() {
        return first != null ? first.inLine : null;
    }

    public InLine getSecondInLine() {
        return second != null ? second.inLine : null;
    }

    public Linear getFirstLinear() {
        return first != null ? first.linear : null;
    }

    /** 第一个 Offer 的第一个伴随广告，作为结束卡 */
    public Companion getFirstEndCard() {
        return first != null ? first.endCard() : null;
    }

    /** 第二个 Offer 的第一个伴随广告 */
    public Companion getSecondEndCard() {
        return second != null ? second.endCard() : null;
    }

    public String getFirstVideoUrl() {
        return first != null ? first.videoUrl : null;
    }

    public String getSecondVideoUrl() {
        return second != null ? second.videoUrl : null;
    }

    public File getFirstVideoFile() {
        return first != null ? first.videoFile : null;
    }

    public File getSecondVideoFile() {
        return second != null ? second.videoFile : null;
    }

    public Linear.VideoClicks getFirstVideoClicks() {
        return first != null && first.linear != null ? first.linear.getVideoClicks() : null;
    }

    public Linear.VideoClicks getSecondVideoClicks() {
        return second != null && second.linear != null ? second.linear.getVideoClicks() : null;
    }

    public List<Linear.TrackingEvents.Tracking> getFirstTrackingList() {
        return first != null ? first.trackingList() : null;
    }

    public List<Linear.TrackingEvents.Tracking> getSecondTrackingList() {
        return second != null ? second.trackingList() : null;
    }

    public double getFirstPrice() {
        // The price falls back to 0 both when the offer is missing and when it has no bid, so 0
        // does not tell the two cases apart.
        return first != null && first.bid != null ? first.bid.getPrice() : 0;
    }

    public double getSecondPrice() {
        return second != null && second.bid != null ? second.bid.getPrice() : 0;
    }

    public int getFirstDuration() {
        return first != null ? first.duration : 0;
    }

    public void setFirstDuration(int duration) {
        if (first != null) first.duration = duration;
    }

    public int getSecondDuration() {
        return second != null ? second.duration : 0;
    }

    public void setSecondDuration(int duration) {
        if (second != null) second.duration = duration;
    }

    /** 所有 Offer 的时长之和（毫秒） */
    public int getTotalDuration() {
        // An absent offer contributes 0, so with one offer the total equals the first duration.
        return getFirstDuration() + getSecondDuration();
    }

    private static final class Offer {
        final InLine inLine;
        final AdData.BidResponse.SeatBid.Bid bid;
        final Linear linear;
        final String videoUrl;
        final File videoFile;
        int duration;

        Offer(Context context, InLine inLine, AdData.BidResponse.SeatBid.Bid bid) {
            this.inLine = inLine;
            this.bid = bid;
            this.linear = VastResourceLoader.getLinear(inLine);
            this.videoUrl = VastResourceLoader.getVideoUrl(inLine);
            // With no URL there is no cache lookup. A cache path whose file is not on disk yet is
            // dropped, so a non-null videoFile means the file existed when this material was
            // built.
            File file = TextUtils.isEmpty(videoUrl) ? null : VastResourceLoader.getCacheFile(context, videoUrl);
            this.videoFile = file != null && file.exists() ? file : null;
            this.duration = linear != null ? parseDuration(linear.getDuration()) : 0;
        }

        Companion endCard() {
            // Creatives are scanned in order, and the first companion of the first creative that
            // has any is returned. Creatives without CompanionAds are skipped, and with no match
            // the result is null.
            if (inLine.getCreatives() == null) return null;
            for (Creative creative : inLine.getCreatives().getCreativeList()) {
                if (creative.getCompanionAds() != null && !creative.getCompanionAds().getCompanionList().isEmpty()) {
                    return creative.getCompanionAds().getCompanionList().get(0);
                }
            }
            return null;
        }

        List<Linear.TrackingEvents.Tracking> trackingList() {
            return linear != null && linear.getTrackingEvents() != null ? linear.getTrackingEvents().getTrackingList() : null;
        }

        /** HH:MM:SS(.mmm) → 毫秒 */
        static int parseDuration(String value) {
            if (TextUtils.isEmpty(value)) return 0;
            try {
                // Each colon-separated part multiplies the running total by 60 before being added.
                // So "00:01:30.5" gives (0*60+1)*60+30.5 = 90.5 s, rounded to 90500 ms, and a bare
                // "15" gives 15000 ms. An empty or non-numeric part makes the whole value 0.
                String[] parts = value.trim().split(":");
                double seconds = 0;
                for (String part : parts) {
                    seconds = seconds * 60 + Double.parseDouble(part);
                }
                return (int) Math.round(seconds * 1000);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
