/*
 * Runs each TopOn format adapter through TUHost against one BidServer, whose slots come from
 * TUHost.slots("tu"), so the FORMATS names and prices match what the server bids. The bidding
 * tests go end to end, from the bid to the win and loss notices the server logs. The show tests
 * instead put a RecordingAd or its Native stub into the adapter's ad field and play the SDK's
 * callbacks by hand. Those tests check what reaches the host. Only the splash test bids, wins and
 * then lets virtual time run until the ad is dismissed.
 */
package com.alsatro.sdk.ads.adapter.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alsatro.bidserver.BidServer;
import com.thinkup.core.api.TUAdConst;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The adapter.topon C2S adapters driven as the host drives them, loading from the local bid server. */
@RunWith(RobolectricTestRunner.class)
public class TopOnAdaptersTest {
    /**
     * Adapters are created by class name: this prefix plus the first entry of a FORMATS row.
     */
    static final String P = "com.alsatro.sdk.ads.adapter.topon.";
    /** adapter, slot, the slot's price. */
    static final String[][] FORMATS = {{"TopOnBannerAd", "tu_banner", "1.2"}, {"TopOnFeedAd", "tu_native", "1.8"},
            {"TopOnInteractionAd", "tu_interstitial", "3.0"}, {"TopOnRewardVideoAd", "tu_reward", "5.0"},
            {"TopOnSplashAd", "tu_splash", "2.0"}};
    private static BidServer server;
    /**
     * The application context serves the bid requests; shows need a real activity, which
     * activity() builds fresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BidServer(TUHost.slots("tu")).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Activity activity() {
        // setup() takes the new activity through create, start and resume, so each show gets its
        // own live screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachFormatBidsItsPriceAndItsWinAndLossReachTheBidServer() throws Exception {
        for (String[] f : FORMATS) {
            // Two hosts bid on the same slot so that one can be told it won and the other that it
            // lost.
            TUHost won = new TUHost(P + f[0]).bid(context, f[1]);
            TUHost lost = new TUHost(P + f[0]).bid(context, f[1]);
            for (TUHost host : Arrays.asList(won, lost)) {
                // Both bids must succeed at the slot's fixed price in USD, and only the feed
                // adapter must cache a TopOnNativeAd.
                assertTrue(f[0] + " " + host.events, host.result.isSuccess);
                assertEquals(f[0], Double.parseDouble(f[2]), host.result.price, 1e-9);
                assertSame(TUAdConst.CURRENCY.USD, host.result.currency);
                assertEquals(f[1], host.adapter.getNetworkPlacementId());
                assertEquals(f[0].equals("TopOnFeedAd"), host.nativeAd instanceof TopOnNativeAd);
            }
            // Distinct tokens show that each request got its own bid.
            assertNotEquals(won.result.token, lost.result.token);
            // The win is reported at 2.5 and the loss at 9.5; the server must log them as
            // price=2.50 and price=9.50 on the slot's notice paths.
            won.result.biddingNotice.notifyBidWin(2.5, 2.0, null);
            lost.result.biddingNotice.notifyBidLoss("2", 9.5, null);
            // The trailing & ends the slot value, so the awaited path cannot match a slot whose
            // name only begins with f[1].
            String win = server.awaitHit("/notice/win?slot=" + f[1] + "&", 3000);
            String loss = server.awaitHit("/notice/loss?slot=" + f[1] + "&", 3000);
            assertTrue(f[0] + " " + win, win != null && win.endsWith("&price=2.50"));
            assertTrue(f[0] + " " + loss, loss != null && loss.contains("&price=9.50"));
        }
    }

    @Test
    public void aMissingOrUnknownSlotFailsTheBid() throws Exception {
        for (String[] f : FORMATS) {
            // A null slot id leaves slot_id out of the map. Both bids must fail: the missing one
            // with the fixed message below, and the unknown one with a message naming the slot and
            // no cached native ad.
            TUHost missing = new TUHost(P + f[0]).bid(context, null);
            TUHost unknown = new TUHost(P + f[0]).bid(context, "no_such_slot");
            assertFalse(missing.result.isSuccess);
            assertEquals("广告位Id获取失败", missing.result.errorMsg);
            assertFalse(f[0], unknown.result.isSuccess);
            assertTrue(f[0] + " " + unknown.result.errorMsg, unknown.result.errorMsg.contains("no_such_slot"));
            assertNull(unknown.nativeAd);
        }
    }

    @Test
    public void bannerViewRelaysShowClickAndClose() throws Exception {
        TUHost host = new TUHost(P + "TopOnBannerAd");
        RecordingAd ad = new RecordingAd();
        ad.setTemplateView(new View(context));
        ((TopOnBannerAd) host.adapter).bannerAd = ad;
        assertSame(ad.getTemplateView(), host.show(activity()));
        // Calling the listener the adapter registered on the ad stands in for the SDK's own
        // callbacks.
        ad.banner.onAdShow();
        ad.banner.onAdClick();
        ad.banner.onAdClose();
        assertEquals(List.of("show", "click", "close"), host.events);
    }

    @Test
    public void nativePrepareRegistersTheViewAndRelaysImpressionAndClick() throws Exception {
        TUHost host = new TUHost(P + "TopOnFeedAd");
        RecordingAd.Native ad = new RecordingAd.Native();
        host.nativeAd = new TopOnNativeAd(ad, false);
        View view = host.show(activity());
        // prepare must pass the host's single TextView through as the click view list.
        assertEquals(List.of(view), ad.clickViews);
        ad.listener.onAdShow();
        ad.listener.onAdClick();
        // Entry 0 is show's own "native ..." line, so the relayed events are checked from index 1.
        assertEquals(List.of("show", "click"), host.events.subList(1, 3));
    }

    @Test
    public void interstitialShowsOnlyWhenReadyAndRelaysItsEvents() throws Exception {
        TUHost host = new TUHost(P + "TopOnInteractionAd");
        RecordingAd ad = new RecordingAd();
        ad.setReady(false);
        ((TopOnInteractionAd) host.adapter).interactionAd = ad;
        // While the ad is not ready, show must not reach the ad; after setReady(true) one show
        // does.
        host.show(activity());
        assertEquals(0, ad.shows);
        ad.setReady(true);
        host.show(activity());
        assertEquals(1, ad.shows);
        ad.interaction.onAdShow();
        ad.interaction.onAdVideoStart();
        ad.interaction.onAdVideoEnd();
        // onVideoError carries no code, and the host receives it as -1.
        ad.interaction.onVideoError();
        ad.interaction.onAdClick();
        ad.interaction.onAdClose();
        assertEquals(List.of("isAdReady false", "isAdReady true", "show", "videoStart", "videoEnd", "videoError -1",
                "click", "close"), host.events);
    }

    @Test
    public void rewardedGrantsOnlyAVerifiedRewardAndIsGoneAfterClose() throws Exception {
        TUHost host = new TUHost(P + "TopOnRewardVideoAd");
        RecordingAd ad = new RecordingAd();
        ((TopOnRewardVideoAd) host.adapter).templateAd = ad;
        host.show(activity());
        assertEquals(1, ad.shows);
        ad.reward.onAdVideoStart();
        // An unverified reward arrival is dropped; the verified one yields a single reward event.
        ad.reward.onRewardArrived(false, null);
        ad.reward.onRewardArrived(true, null);
        ad.reward.onAdVideoEnd();
        ad.reward.onAdClick();
        ad.reward.onAdClose();
        // After close the adapter reports not ready and does not show again, so shows stays at 1.
        host.show(activity());
        assertEquals(List.of("isAdReady true", "videoStart", "reward", "videoEnd", "click", "close", "isAdReady false"),
                host.events);
        assertEquals(1, ad.shows);
    }

    @Test
    public void splashShowsInTheContainerAndIsDismissedWhenItsCountdownEnds() throws Exception {
        TUHost host = new TUHost(P + "TopOnSplashAd").bid(context, "tu_splash");
        // Winning the bid readies the splash here; idleUntil then runs up to 20 virtual seconds
        // for the dismissal.
        host.result.biddingNotice.notifyBidWin(2.0, 1.0, null);
        assertTrue(((TopOnSplashAd) host.adapter).isAdReady());
        host.show(activity());
        host.idleUntil("close", 20);
        // Entry 0 is the bid line, so show and close must be the only events after it.
        assertEquals(host.events.toString(), List.of("show", "close"), host.events.subList(1, host.events.size()));
    }
}
