/*
 * Turns player event names into VAST tracking reports through TrackingReporter. Most events map to
 * one reporter call, with START sending both creativeView and start. PROGRESS computes the played
 * percentage from the player's duration and fires the firstQuartile, midpoint and thirdQuartile
 * entries through fireOnce. A shared weak-keyed set remembers the Tracking objects that have
 * already fired, so repeated progress ticks report each quartile entry only once while that object
 * lives.
 */
package com.alsatro.sdk.helper;

import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking;
import com.alsatro.sdk.player.VideoPlayer;
import com.alsatro.sdk.tracking.TrackingReporter;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 播放事件到 VAST 追踪上报的分发：START、PAUSE、RESUME、COMPLETE、SOUND_CLOSE、SOUND_OPEN 直接上报；
 * PROGRESS 按播放位置上报四分位点，每个追踪地址只上报一次。
 */
public final class VastEventTracker {
    /** 已上报过的四分位追踪（按对象身份） */
    private static final Set<Tracking> FIRED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private VastEventTracker() {
    }

    public static void dispatch(String event, List<Tracking> trackingList, double price, int positionMs, VideoPlayer player, String tag) {
        if (trackingList == null || event == null) return;
        switch (event) {
            case "START":
                TrackingReporter.reportCreativeView(trackingList, price, tag);
                TrackingReporter.reportStart(trackingList, price, tag);
                break;
            case "PAUSE":
                TrackingReporter.reportPause(trackingList, price, tag);
                break;
            case "RESUME":
                TrackingReporter.reportResume(trackingList, price, tag);
                break;
            case "COMPLETE":
                TrackingReporter.reportComplete(trackingList, price, tag);
                break;
            case "SOUND_CLOSE":
                TrackingReporter.reportMute(trackingList, price, tag);
                break;
            case "SOUND_OPEN":
                TrackingReporter.reportUnmute(trackingList, price, tag);
                break;
            case "PROGRESS":
                int duration = player != null ? player.getDuration() : 0;
                // With no player, or a duration of zero or less, no quartile fires, which also
                // keeps the division below from dividing by zero.
                if (duration <= 0) return;
                // Long arithmetic keeps positionMs * 100 from overflowing. For example, 15000 ms
                // of 40000 gives 37, so only firstQuartile fires; later ticks recheck the lower
                // quartiles, but fireOnce skips those already sent.
                int percent = (int) (positionMs * 100L / duration);
                if (percent >= 25) fireOnce(trackingList, "firstQuartile", price, tag);
                if (percent >= 50) fireOnce(trackingList, "midpoint", price, tag);
                if (percent >= 75) fireOnce(trackingList, "thirdQuartile", price, tag);
                break;
            default:
                break;
        }
    }

    private static void fireOnce(List<Tracking> trackingList, String event, double price, String tag) {
        for (Tracking tracking : trackingList) {
            // Event names match case-insensitively. add returns false for a Tracking already in
            // the set, so its URL is reported once, and the entry drops out after the Tracking is
            // garbage collected.
            if (tracking != null && event.equalsIgnoreCase(tracking.getEvent()) && FIRED.add(tracking)) {
                TrackingReporter.report(tracking.getUrl(), price, tag + "VAST " + event + " ");
            }
        }
    }
}
