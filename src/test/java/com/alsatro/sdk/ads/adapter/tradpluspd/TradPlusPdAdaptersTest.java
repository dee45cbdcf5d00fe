/*
 * Loads the TradPlus waterfall adapters directly through TPHost.load against a local BidServer,
 * with no bidding step. It then checks the load event, the win notice, failures for missing and
 * unknown placements, and the events from a shown ad as TPHost.play acts out the user. The fourth
 * FORMATS column names the class the host receives as loaded; "null" marks formats that hand over
 * no ad object. The rewarded test reaches the ad's show listener through reflection and fires it
 * by hand.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.tradplus.TPHost;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.splash.InteractionAd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The TradPlus waterfall adapters driven as the host drives them, loading from the local bid server. */
@RunWith(RobolectricTestRunner.class)
public class TradPlusPdAdaptersTest {
    /**
     * Joined with each adapter's simple name to give the class TPHost instantiates.
     */
    static final String P = "com.alsatro.sdk.ads.adapter.tradpluspd.";
    /** adapter, placement, the placement's price, what the host gets loaded. */
    static final String[][] FORMATS = {{"TPBannerAdPd", "demo_banner", "1.20", "TPBannerAdImpl"},
            {"TPFeedAdPd", "demo_native", "1.80", "TPNativeAd"}, {"TPInteractionAPd", "demo_interstitial", "3.00", "null"},
            {"TPRewardVideoAdPd", "demo_reward", "5.00", "null"}, {"TPSplashAdPd", "demo_splash", "2.00", "null"}};
    private static BidServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BidServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void eachFormatLoadsAndReportsItsWinAtItsOwnPrice() throws Exception {
        for (String[] f : FORMATS) {
            TPHost host = new TPHost(P + f[0]).load(context, f[1]);
            // The load must produce exactly one event naming the loaded class, for example
            // "loadAdapterLoaded TPBannerAdImpl".
            assertEquals(f[0], List.of("loadAdapterLoaded " + f[3]), host.events);
            // The feed format is left out of the win check. Every other format must send a win
            // priced with two decimals, for example "&price=3.00" for demo_interstitial.
            if (!f[0].equals("TPFeedAdPd")) {
                String win = server.awaitHit("/notice/win?slot=" + f[1] + "&", 3000);
                assertTrue(f[0] + " " + win, win != null && win.endsWith("&price=" + f[2]));
            }
        }
    }

    @Test
    public void aMissingOrUnknownPlacementFailsTheLoadWithItsCode() throws Exception {
        for (String[] f : FORMATS) {
            TPHost missing = new TPHost(P + f[0]).load(context, null);
            TPHost unknown = new TPHost(P + f[0]).load(context, "no_such_slot");
            // Here a missing placement fails with "1004" for every format, including the
            // interstitial.
            assertEquals(f[0], "1004", missing.error.getErrorCode());
            assertTrue(f[0] + " " + unknown.events, unknown.events.get(0).startsWith("loadAdapterLoadFailed"));
            // The unknown placement's error message must contain the placement id.
            assertTrue(f[0] + " " + unknown.error, unknown.error.getErrorMessage().contains("no_such_slot"));
        }
    }

    @Test
    public void eachFormatShowsAndRelaysWhatTheUserDoes() throws Exception {
        String[][] shows = {{"TPBannerAdPd", "demo_banner", "onAdShown, onAdClicked, onAdClosed"},
                {"TPFeedAdPd", "demo_native", "onAdShown, onAdClicked"},
                {"TPInteractionAPd", "demo_interstitial", "onAdShown, onAdVideoStart, onAdClicked, onAdVideoEnd, onAdClosed"},
                {"TPRewardVideoAdPd", "demo_reward_image",
                        "onAdShown, onAdVideoStart, onAdClicked, onAdVideoEnd, onReward, onAdClosed"},
                {"TPSplashAdPd", "demo_splash", "onAdShown, onAdClicked, onAdClosed"}};
        for (String[] f : shows) {
            TPHost host = new TPHost(P + f[0]).load(context, f[1]);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            host.play(activity, host.show(activity));
            // The first event is the load event; the rest must be exactly what the show and play
            // relayed.
            assertEquals(f[0], "[" + host.events.get(0) + ", " + f[2] + "]", host.events.toString());
        }
    }

    @Test
    public void rewardedGrantsOnlyAValidReward() throws Exception {
        TPHost host = new TPHost(P + "TPRewardVideoAdPd").load(context, "demo_reward_image");
        // Takes the adapter's ad field and reads its outer InteractionAd from this$0, the field
        // that holds an inner class's enclosing instance. This breaks if the ad is ever not an
        // inner-class instance of InteractionAd.
        Object ad = ((TPRewardVideoAdPd) host.adapter).ad;
        Field outer = ad.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        // The cast assumes the InteractionAd's showListener is a RewardAdListener.
        BXTemplateAd.RewardAdListener listener = (BXTemplateAd.RewardAdListener) ((InteractionAd) outer.get(ad)).showListener;
        listener.onRewardArrived(false, null);
        listener.onRewardArrived(true, null);
        // Between the load event and the end, only the verified reward may add an event.
        assertEquals(List.of("loadAdapterLoaded null", "onReward"), host.events);
    }
}
