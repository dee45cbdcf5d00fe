/*
 * Runs the five client-side bidding adapters of this package through ATHost against a local bid
 * server whose slots come from TUHost.slots("at"), matching the slot names in FORMATS. The bid
 * tests check price, currency, placement id, distinct tokens, and win and loss notices, and that
 * missing or unknown slots fail. The banner, native, interstitial and rewarded tests skip the bid:
 * they put a RecordingAd into the adapter, fire its listener callbacks by hand and check what
 * ATHost records. The splash test bids for real and lets the countdown run out.
 */
package com.alsatro.sdk.ads.adapter.anythink;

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
import com.secmtp.sdk.core.api.ATAdConst;
import com.alsatro.sdk.ads.adapter.topon.RecordingAd;
import com.alsatro.sdk.ads.adapter.topon.TUHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The adapter.anythink C2S adapters driven as the host drives them, loading from the local bid server. */
@RunWith(RobolectricTestRunner.class)
public class AnyThinkAdaptersTest {
    /**
     * Package prefix joined to the class names in FORMATS so ATHost can create the adapters by
     * reflection.
     */
    static final String P = "com.alsatro.sdk.ads.adapter.anythink.";
    /** adapter, slot, the slot's price. */
    static final String[][] FORMATS = {{"TopOnATBannerAd", "at_banner", "1.2"}, {"TopOnATFeedAd", "at_native", "1.8"},
            {"TopOnATInteractionAd", "at_interstitial", "3.0"}, {"TopOnATRewardVideoAd", "at_reward", "5.0"},
            {"TopOnATSplashAd", "at_splash", "2.0"}};
    private static BidServer server;
    /**
     * Bids use the application context; tests that show take an activity from activity().
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BidServer(TUHost.slots("at")).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachFormatBidsItsPriceAndItsWinAndLossReachTheBidServer() throws Exception {
        for (String[] f : FORMATS) {
            // Two bids on the same slot per format: one is later notified as won and the other as
            // lost.
            ATHost won = new ATHost(P + f[0]).bid(context, f[1]);
            ATHost lost = new ATHost(P + f[0]).bid(context, f[1]);
            for (ATHost host : Arrays.asList(won, lost)) {
                assertTrue(f[0] + " " + host.events, host.result.isSuccess);
                assertEquals(f[0], Double.parseDouble(f[2]), host.result.price, 1e-9);
                assertSame(ATAdConst.CURRENCY.USD, host.result.currency);
                assertEquals(f[1], host.adapter.getNetworkPlacementId());
                // Only the feed adapter hands back a cached ATNativeAd.
                assertEquals(f[0].equals("TopOnATFeedAd"), host.nativeAd instanceof ATNativeAd);
            }
            assertNotEquals(won.result.token, lost.result.token);
            // The win's first argument, 2.5, appears as price=2.50, and the loss's 9.5 as
            // price=9.50.
            won.result.biddingNotice.notifyBidWin(2.5, 2.0, null);
            lost.result.biddingNotice.notifyBidLoss("2", 9.5, null);
            // The slot plus a trailing & keeps this match from picking up a notice for another
            // slot whose name starts the same.
            String win = server.awaitHit("/notice/win?slot=" + f[1] + "&", 3000);
            String loss = server.awaitHit("/notice/loss?slot=" + f[1] + "&", 3000);
            assertTrue(f[0] + " " + win, win != null && win.endsWith("&price=2.50"));
            assertTrue(f[0] + " " + loss, loss != null && loss.contains("&price=9.50"));
        }
    }

    @Test
    public void aMissingOrUnknownSlotFailsTheBid() throws Exception {
        for (String[] f : FORMATS) {
            // A null slot leaves the extras empty and fails with a fixed message, while an unknown
            // slot's message names the slot.
            ATHost missing = new ATHost(P + f[0]).bid(context, null);
            ATHost unknown = new ATHost(P + f[0]).bid(context, "no_such_slot");
            assertFalse(missing.result.isSuccess);
            assertEquals("广告位Id获取失败", missing.result.errorMsg);
            assertFalse(f[0], unknown.result.isSuccess);
            assertTrue(f[0] + " " + unknown.result.errorMsg, unknown.result.errorMsg.contains("no_such_slot"));
            // A failed feed bid leaves no cached native ad.
            assertNull(unknown.nativeAd);
        }
    }

    @Test
    public void bannerViewRelaysShowClickAndClose() throws Exception {
        ATHost host = new ATHost(P + "TopOnATBannerAd");
        RecordingAd ad = new RecordingAd();
        ad.setTemplateView(new View(context));
        ((TopOnATBannerAd) host.adapter).templateAd = ad;
        assertSame(ad.getTemplateView(), host.show(activity()));
        ad.banner.onAdShow();
        ad.banner.onAdClick();
        ad.banner.onAdClose();
        assertEquals(List.of("show", "click", "close"), host.events);
    }

    @Test
    public void nativePrepareRegistersTheViewAndRelaysImpressionAndClick() throws Exception {
        ATHost host = new ATHost(P + "TopOnATFeedAd");
        RecordingAd.Native ad = new RecordingAd.Native();
        // show registers its title view as the only click view on the wrapped recording ad.
        host.nativeAd = new ATNativeAd(ad, false);
        View view = host.show(activity());
        assertEquals(List.of(view), ad.clickViews);
        ad.listener.onAdShow();
        ad.listener.onAdClick();
        // subList(1, 3) skips the "native ..." line that show logs first.
        assertEquals(List.of("show", "click"), host.events.subList(1, 3));
    }

    @Test
    public void interstitialShowsOnlyWhenReadyAndRelaysItsEvents() throws Exception {
        ATHost host = new ATHost(P + "TopOnATInteractionAd");
        RecordingAd ad = new RecordingAd();
        // While not ready, show only logs isAdReady false; once ready, exactly one show reaches
        // the ad.
        ad.setReady(false);
        ((TopOnATInteractionAd) host.adapter).templateAd = ad;
        host.show(activity());
        assertEquals(0, ad.shows);
        ad.setReady(true);
        host.show(activity());
        assertEquals(1, ad.shows);
        ad.interaction.onAdShow();
        ad.interaction.onAdVideoStart();
        ad.interaction.onAdVideoEnd();
        ad.interaction.onVideoError();
        ad.interaction.onAdClick();
        ad.interaction.onAdClose();
        // onVideoError with no arguments is relayed as code -1.
        assertEquals(List.of("isAdReady false", "isAdReady true", "show", "videoStart", "videoEnd", "videoError -1",
                "click", "close"), host.events);
    }

    @Test
    public void rewardedGrantsOnlyAVerifiedRewardAndIsGoneAfterClose() throws Exception {
        ATHost host = new ATHost(P + "TopOnATRewardVideoAd");
        RecordingAd ad = new RecordingAd();
        ((TopOnATRewardVideoAd) host.adapter).templateAd = ad;
        host.show(activity());
        assertEquals(1, ad.shows);
        ad.reward.onAdVideoStart();
        // A reward arriving with false is dropped; only the one with true logs "reward".
        ad.reward.onRewardArrived(false, null);
        ad.reward.onRewardArrived(true, null);
        ad.reward.onAdVideoEnd();
        ad.reward.onAdClick();
        ad.reward.onAdClose();
        // After close the adapter reports not ready, and this second show does not reach the ad,
        // so shows stays at 1.
        host.show(activity());
        assertEquals(List.of("isAdReady true", "videoStart", "reward", "videoEnd", "click", "close", "isAdReady false"),
                host.events);
        assertEquals(1, ad.shows);
    }

    @Test
    public void splashShowsInTheContainerAndIsDismissedWhenItsCountdownEnds() throws Exception {
        ATHost host = new ATHost(P + "TopOnATSplashAd").bid(context, "at_splash");
        // The win notice is sent before readiness is checked.
        host.result.biddingNotice.notifyBidWin(2.0, 1.0, null);
        assertTrue(((TopOnATSplashAd) host.adapter).isAdReady());
        host.show(activity());
        // Allows up to 20 seconds of looper time for the splash countdown to end and dismiss it.
        host.idleUntil("close", 20);
        // subList from 1 skips the bid's log line, leaving show and then close.
        assertEquals(host.events.toString(), List.of("show", "close"), host.events.subList(1, host.events.size()));
    }
}
