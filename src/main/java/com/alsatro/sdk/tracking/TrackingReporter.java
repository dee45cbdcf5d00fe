/*
 * Fires VAST trackers: impression and click-tracking URLs, and the tracking events of the linear
 * creative by name (start, quartiles, complete, pause, resume, mute, unmute,
 * creativeView), each with the
 * settled price in ${AUCTION_PRICE}.
 */
package com.alsatro.sdk.tracking;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.support.PriceFormatter;

import java.util.List;

/**
 * Every method here renders the price as two-decimal text and passes each URL to
 * ImpressionReporter, which fills ${AUCTION_PRICE} and fires the request on the SDK executor. The
 * tag the caller passes gets a fixed suffix per kind, so the log lines can be told apart.
 */
public final class TrackingReporter {
    private TrackingReporter() {
    }

    /**
     * price + "" turns the double into text for PriceFormatter; for example 1.5 becomes "1.5" and
     * then "1.50". ImpressionReporter skips a null or empty URL.
     */
    public static void report(String url, double price, String tag) {
        ImpressionReporter.report(PriceFormatter.format(price + ""), url, tag);
    }

    /**
     * A null list reports nothing. Every URL in the list is fired with the same price and label.
     */
    public static void reportImpressions(List<String> urls, double price, String tag) {
        if (urls != null) {
            for (String url : urls) {
                report(url, price, tag + "VAST曝光 ");
            }
        }
    }

    /**
     * Works the same way as the impressions, but with its own log label.
     */
    public static void reportClicks(List<String> urls, double price, String tag) {
        if (urls != null) {
            for (String url : urls) {
                report(url, price, tag + "VAST点击 ");
            }
        }
    }

    private static void reportEvent(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events,
                                     String event, double price, String tag) {
        if (events != null) {
            for (VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking tracking : events) {
                // The match ignores case, so "Start" also counts as start. Every tracking with
                // that name fires, not only the first, and null entries are skipped.
                if (tracking != null && event.equalsIgnoreCase(tracking.getEvent())) {
                    report(tracking.getUrl(), price, tag + "VAST " + event + " ");
                }
            }
        }
    }

    /**
     * Each method from here on only fixes the event name. For example, reportMidpoint fires every
     * tracking whose event is midpoint.
     */
    public static void reportStart(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "start", price, tag);
    }

    public static void reportCreativeView(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "creativeView", price, tag);
    }

    public static void reportFirstQuartile(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "firstQuartile", price, tag);
    }

    public static void reportMidpoint(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "midpoint", price, tag);
    }

    public static void reportThirdQuartile(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "thirdQuartile", price, tag);
    }

    public static void reportComplete(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "complete", price, tag);
    }

    public static void reportPause(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "pause", price, tag);
    }

    public static void reportResume(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "resume", price, tag);
    }

    public static void reportMute(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "mute", price, tag);
    }

    public static void reportUnmute(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> events, double price, String tag) {
        reportEvent(events, "unmute", price, tag);
    }
}
