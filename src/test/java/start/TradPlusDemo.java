package start;

import android.app.Activity;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.tradplus.TPHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The TradPlus mediation host's part for the Java ad SDK's adapters: starts the local bid server, creates each
 * adapter by the class name its config gives, asks the C2S adapters (tradplus) for a bid and, on a win at
 * the bid's price, has them load; the waterfall adapters (tradpluspd) load straight away. Then it shows
 * each ad as the host does, plays the user on it (tap, wait, close) and prints every callback and the
 * bid server's log. Run: mvn -o test -Dtest=start.TradPlusDemo
 */
@RunWith(RobolectricTestRunner.class)
public class TradPlusDemo {
    /** adapter class, placement id. */
    static final String[][] ADAPTERS = {
            {"com.alsatro.sdk.ads.adapter.tradplus.TPBannerAd", "demo_banner"},
            {"com.alsatro.sdk.ads.adapter.tradplus.TPFeedAd", "demo_native"},
            {"com.alsatro.sdk.ads.adapter.tradplus.TPInteractionAd", "demo_interstitial"},
            {"com.alsatro.sdk.ads.adapter.tradplus.TPRewardVideoAd", "demo_reward_image"},
            {"com.alsatro.sdk.ads.adapter.tradplus.TPSplashAd", "demo_splash"},
            {"com.alsatro.sdk.ads.adapter.tradplus.TPInteractionAd", "no_such_slot"},
            {"com.alsatro.sdk.ads.adapter.tradpluspd.TPBannerAdPd", "demo_banner"},
            {"com.alsatro.sdk.ads.adapter.tradpluspd.TPFeedAdPd", "demo_native"},
            {"com.alsatro.sdk.ads.adapter.tradpluspd.TPInteractionAPd", "demo_interstitial"},
            {"com.alsatro.sdk.ads.adapter.tradpluspd.TPRewardVideoAdPd", "demo_reward_image"},
            {"com.alsatro.sdk.ads.adapter.tradpluspd.TPSplashAdPd", "demo_splash"},
            {"com.alsatro.sdk.ads.adapter.tradpluspd.TPBannerAdPd", "no_such_slot"}};

    @Test
    public void run() throws Exception {
        BidServer server = new BidServer().start(0);
        for (String[] a : ADAPTERS) {
            System.out.println("== " + a[0] + " placementId=" + a[1]);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TPHost host = new TPHost(a[0]);
            if (a[0].contains(".tradplus.")) {
                host.bid(activity, a[1]);
                if (host.bid == null) {
                    continue;
                }
            }
            host.load(activity, a[1]);
            if (host.events.stream().anyMatch(e -> e.startsWith("loadAdapterLoaded "))) {
                host.play(activity, host.show(activity));
                host.adapter.clean();
            }
        }
        System.out.println("bid server log:");
        server.hits().forEach(h -> System.out.println("  " + h));
        server.stop();
    }
}
