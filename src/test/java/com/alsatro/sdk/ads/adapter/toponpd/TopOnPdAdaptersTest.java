/*
 * Loads each toponpd waterfall adapter through a TUHost, which creates the adapter from its class
 * name and loads it against a local BidServer serving the "pd" slots, then shows it. The first
 * test checks the load callback, the placement id and the win notice a show sends. The second
 * checks the error codes for a null slot and an unknown slot. The third skips loading: it injects
 * RecordingAd template ads and fires their listener callbacks by hand to see what reaches the
 * host. The tests share only the static server.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.topon.RecordingAd;
import com.alsatro.sdk.ads.adapter.topon.TUHost;
import com.alsatro.sdk.ads.adapter.topon.TopOnNativeAd;
import com.alsatro.sdk.common.error.BxErrorCode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The adapter.toponpd waterfall adapters loaded as the host loads them, from the local bid server. */
@RunWith(RobolectricTestRunner.class)
public class TopOnPdAdaptersTest {
    /**
     * Prefixed to each simple name in FORMATS to form the fully qualified class name TUHost
     * instantiates, so renaming an adapter class means renaming it here too.
     */
    static final String P = "com.alsatro.sdk.ads.adapter.toponpd.";
    /** adapter, slot, the win price the ad reports (its own bid). */
    static final String[][] FORMATS = {{"TopOnBannerAdPd", "pd_banner", "1.20"}, {"TopOnFeedAdPd", "pd_native", "1.80"},
            {"TopOnInteractionAdPd", "pd_interstitial", "3.00"}, {"TopOnRewardVideoAdPd", "pd_reward", "5.00"},
            {"TopOnSplashAdPd", "pd_splash", "2.00"}};
    private static BidServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Built once for the whole class on port 0, with the slots TUHost.slots("pd") supplies;
        // every test reads its win notices from this one instance.
        server = new BidServer(TUHost.slots("pd")).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachFormatLoadsAndReportsItsWinAtItsOwnPriceWhenShown() throws Exception {
        for (String[] f : FORMATS) {
            TUHost host = new TUHost(P + f[0]).load(context, f[1]);
            // The feed format expects "onAdCacheLoaded 1" and every other format expects
            // "onAdCacheLoaded 0". The next line likewise expects a TopOnNativeAd only for the
            // feed format.
            assertEquals(f[0], "onAdCacheLoaded " + (f[0].equals("TopOnFeedAdPd") ? 1 : 0), host.events.get(0));
            assertEquals(f[0].equals("TopOnFeedAdPd"), host.nativeAd instanceof TopOnNativeAd);
            assertEquals(f[1], host.adapter.getNetworkPlacementId());
            host.show(activity());
            // Only the splash format is run until its close event; after the load event, its
            // events must then be exactly show and close.
            if (f[0].equals("TopOnSplashAdPd")) {
                host.idleUntil("close", 20);
                assertEquals(List.of("show", "close"), host.events.subList(1, host.events.size()));
            }
            // The trailing "&" stops a slot from matching a longer slot name that starts with it.
            // The query must end with the row's own price, for example "&price=5.00" for
            // pd_reward, so each ad is reported as winning at its own bid.
            String win = server.awaitHit("/notice/win?slot=" + f[1] + "&", 3000);
            assertTrue(f[0] + " " + server.hits(), win != null && win.endsWith("&price=" + f[2]));
        }
    }

    @Test
    public void aMissingSlotFailsWithMinus2AndAnUnknownOneWithTheSdkCode() throws Exception {
        for (String[] f : FORMATS) {
            // A null slot must fail with "-2", while an unknown slot must fail with the SDK's
            // NO_FILL code, compared as a string.
            assertEquals(f[0], "-2", new TUHost(P + f[0]).load(context, null).loadError);
            assertEquals(f[0], "" + BxErrorCode.NO_FILL.getCode(), new TUHost(P + f[0]).load(context, "no_such_slot").loadError);
        }
    }

    @Test
    public void shownAdsRelayTheirEventsAndARewardOnlyWhenVerified() throws Exception {
        TUHost banner = new TUHost(P + "TopOnBannerAdPd");
        TUHost interstitial = new TUHost(P + "TopOnInteractionAdPd");
        TUHost reward = new TUHost(P + "TopOnRewardVideoAdPd");
        // Each adapter's templateAd is set directly below, so the show needs no load. Every ad
        // bids 2.5, and only the banner gets a View to render.
        RecordingAd bannerAd = new RecordingAd();
        RecordingAd interstitialAd = new RecordingAd();
        RecordingAd rewardAd = new RecordingAd();
        bannerAd.setTemplateView(new View(context));
        for (RecordingAd ad : List.of(bannerAd, interstitialAd, rewardAd)) {
            ad.setBidPrice(2.5);
        }
        ((TopOnBannerAdPd) banner.adapter).templateAd = bannerAd;
        ((TopOnInteractionAdPd) interstitial.adapter).templateAd = interstitialAd;
        ((TopOnRewardVideoAdPd) reward.adapter).templateAd = rewardAd;
        // The listeners fired below are read from the RecordingAd fields after this show.
        for (TUHost host : List.of(banner, interstitial, reward)) {
            host.show(activity());
        }
        bannerAd.banner.onAdShow();
        bannerAd.banner.onAdClick();
        bannerAd.banner.onAdClose();
        interstitialAd.interaction.onAdShow();
        interstitialAd.interaction.onVideoError();
        interstitialAd.interaction.onAdClose();
        // The unverified reward (false) must add nothing, and the verified one must add exactly
        // one "reward" event.
        rewardAd.reward.onRewardArrived(false, null);
        rewardAd.reward.onRewardArrived(true, null);
        rewardAd.reward.onAdClick();
        rewardAd.reward.onAdClose();
        assertEquals(List.of("show", "click", "close"), banner.events);
        // The interstitial and the reward events start with an "isAdReady true" check that the
        // banner's do not. The video error reaches the host with code -1.
        assertEquals(List.of("isAdReady true", "show", "videoError -1", "close"), interstitial.events);
        assertEquals(List.of("isAdReady true", "reward", "click", "close"), reward.events);
        // Each full-screen ad is shown once, so 1 + 1 = 2; the banner is left out because it is
        // shown through its view.
        assertEquals(2, interstitialAd.shows + rewardAd.shows);
        // Every ad, the banner included, must be told it won at its own 2.5 bid.
        assertTrue(bannerAd.won == 2.5 && interstitialAd.won == 2.5 && rewardAd.won == 2.5);
    }
}
