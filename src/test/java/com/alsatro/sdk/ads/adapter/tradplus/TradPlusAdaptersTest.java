/*
 * Drives the client-side-bidding TradPlus adapters through TPHost, which creates each adapter by
 * reflection, serves as its token, load and show listener, and records each callback as a string.
 * Bids, loss notices, loads and shows are checked against a local BidServer that is started once
 * for the class. The last test does without the server: it injects FakeAd template ads and sets
 * their ready flags. The expected event lists are the exact texts TPHost records, so changing
 * those texts breaks the comparisons here.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alsatro.bidserver.BidServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The TradPlus C2S adapters driven as the host drives them, bidding against the local bid server. */
@RunWith(RobolectricTestRunner.class)
public class TradPlusAdaptersTest {
    /**
     * Joined with each simple name in FORMATS to give the class name TPHost loads.
     */
    static final String P = "com.alsatro.sdk.ads.adapter.tradplus.";
    /** adapter, placement, the placement's price. */
    static final String[][] FORMATS = {{"TPBannerAd", "demo_banner", "1.2"}, {"TPFeedAd", "demo_native", "1.8"},
            {"TPInteractionAd", "demo_interstitial", "3.0"}, {"TPRewardVideoAd", "demo_reward", "5.0"},
            {"TPSplashAd", "demo_splash", "2.0"}};
    private static BidServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started with no slot list, unlike the pd server in the TopOn tests.
        server = new BidServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachFormatBidsItsPriceAndALossReachesTheBidServerWithNoWin() throws Exception {
        for (String[] f : FORMATS) {
            TPHost host = new TPHost(P + f[0]).bid(context, f[1]);
            // The bid's "ecpm" must equal the placement price to within 1e-9, for example 3.0 for
            // demo_interstitial. The cast throws if the adapter stores anything other than a
            // Double there.
            assertEquals(f[0] + " " + host.events, Double.parseDouble(f[2]), (Double) host.bid.get("ecpm"), 1e-9);
            // The host reports a loss at "9.5". The server must then receive a loss notice that
            // carries the price with two decimals, "&price=9.50".
            host.adapter.setLossNotifications("9.5", "1", "");
            String loss = server.awaitHit("/notice/loss?slot=" + f[1] + "&", 3000);
            assertTrue(f[0] + " " + loss, loss != null && loss.contains("&price=9.50"));
            // Cuts the bid parameter out of the loss query, from "&bid=" up to "&price=", so the
            // next wait looks for a win notice on the same slot and bid. None may arrive within
            // 500. The substring call throws if "&bid=" does not come before "&price=".
            String bid = loss.substring(loss.indexOf("&bid="), loss.indexOf("&price="));
            assertNull(f[0] + " won and lost", server.awaitHit("/notice/win?slot=" + f[1] + bid, 500));
        }
    }

    @Test
    public void aMissingOrUnknownPlacementFailsTheBidAndLoadsNothing() throws Exception {
        for (String[] f : FORMATS) {
            TPHost missing = new TPHost(P + f[0]).bid(context, null);
            TPHost unknown = new TPHost(P + f[0]).bid(context, "no_such_slot");
            // A null placement fails the bid with "1006" for the interstitial and with "1004" for
            // every other format.
            assertEquals(f[0], f[0].equals("TPInteractionAd") ? "1006" : "1004", missing.bidFailCode);
            assertNull(f[0] + " " + unknown.events, unknown.bid);
            assertTrue(f[0] + " " + unknown.events, unknown.bidFailCode != null);
            // After its failed bid, the unknown placement is loaded with null local extras. Events
            // must still hold only the bid failure, so the load adds nothing.
            unknown.adapter.loadCustomAd(context, null, TPHost.placement("no_such_slot"));
            assertEquals(1, unknown.events.size());
        }
    }

    @Test
    public void aWonBidLoadsShowsAndRelaysWhatTheUserDoes() throws Exception {
        // Each row gives the adapter, the placement and the events expected after the bid result.
        // The rewarded row uses demo_reward_image, and the full-screen and splash formats load a
        // null ad.
        String[][] shows = {{"TPBannerAd", "demo_banner", "loadAdapterLoaded TPBannerAdImpl, onAdShown, onAdClicked, onAdClosed"},
                {"TPFeedAd", "demo_native", "loadAdapterLoaded TPNativeAd, onAdShown, onAdClicked"},
                {"TPInteractionAd", "demo_interstitial",
                        "loadAdapterLoaded null, onAdShown, onAdVideoStart, onAdClicked, onAdVideoEnd, onAdClosed"},
                {"TPRewardVideoAd", "demo_reward_image",
                        "loadAdapterLoaded null, onAdShown, onAdVideoStart, onAdClicked, onAdVideoEnd, onReward, onAdClosed"},
                {"TPSplashAd", "demo_splash", "loadAdapterLoaded null, onAdShown, onAdClicked, onAdClosed"}};
        for (String[] f : shows) {
            // Bid and load run on the same host, so the load first passes the bid's ecpm to
            // setC2sprice.
            TPHost host = new TPHost(P + f[0]).bid(context, f[1]).load(context, f[1]);
            Activity activity = activity();
            host.play(activity, host.show(activity));
            // The first event is the bid result, whose map text varies, so it is spliced into the
            // expected string rather than written out.
            assertEquals(f[0], "[" + host.events.get(0) + ", " + f[2] + "]", host.events.toString());
        }
        TPHost banner = new TPHost(P + "TPBannerAd").bid(context, "demo_banner").load(context, "demo_banner");
        // The banner's render view must be the very view its template ad returns, not a copy.
        assertSame(((TPBannerAd) banner.adapter).templateAd.getTemplateView(), banner.loaded.getRenderView());
    }

    @Test
    public void fullScreenAdsConfirmTheSettledPriceAtShowReportAVideoErrorWithTheirCodeAndOnlyAValidReward() throws Exception {
        TPHost interstitial = new TPHost(P + "TPInteractionAd");
        FakeAd ad = new FakeAd();
        ((TPInteractionAd) interstitial.adapter).templateAd = ad;
        ((TPInteractionAd) interstitial.adapter).bidReady = true;
        interstitial.adapter.setC2sprice(2.5);
        interstitial.load(context, "i").show(activity());
        ad.interaction.onVideoError();
        // "win 2.5" must be recorded before "show Activity", so the settled price is confirmed as
        // the ad is shown.
        assertEquals(List.of("win 2.5", "show Activity"), ad.calls);
        // The interstitial's video error reaches the host as "1007", and the rewarded one's as
        // "1008".
        assertEquals("1007", interstitial.error.getErrorCode());

        TPHost rewarded = new TPHost(P + "TPRewardVideoAd");
        FakeAd video = new FakeAd();
        ((TPRewardVideoAd) rewarded.adapter).templateAd = video;
        ((TPRewardVideoAd) rewarded.adapter).biddingReady = true;
        rewarded.adapter.setC2sprice(4.0);
        rewarded.load(context, "r").show(activity());
        video.reward.onVideoError();
        assertEquals(List.of("win 4.0", "show Activity"), video.calls);
        assertEquals("1008", rewarded.error.getErrorCode());
        video.reward.onRewardArrived(false, null);
        video.reward.onRewardArrived(true, null);
        // Only the verified reward (true) may produce an onReward.
        assertEquals(1, Collections.frequency(rewarded.events, "onReward"));
    }
}
