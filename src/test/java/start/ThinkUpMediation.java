package start;


import android.app.Activity;
import android.content.Context;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.topon.TUHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The com.thinkup mediation host's part for the adapter.topon and adapter.toponpd classes, under
 * Robolectric, against the local bid server (its slots: alsatro.bidserver.slots). For each format
 * it creates the C2S adapter by class name, asks it for a bid with the slot id, answers the bid
 * with a win and a second bid with a loss, then shows the winner; then it loads the waterfall
 * adapter of the same format and shows it. Every callback the adapters give the host is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThinkUpMediation {
    static final String[][] FORMATS = {{"TopOnBannerAd", "demo_banner"}, {"TopOnFeedAd", "demo_native"},
            {"TopOnInteractionAd", "demo_interstitial"}, {"TopOnRewardVideoAd", "demo_reward_image"},
            {"TopOnSplashAd", "demo_splash"}};

    @Test
    public void run() throws Exception {
        BidServer server = new BidServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (String[] f : FORMATS) {
                System.out.println("== " + f[0] + " bids for slot " + f[1]);
                TUHost won = new TUHost("com.alsatro.sdk.ads.adapter.topon." + f[0]).bid(context, f[1]);
                TUHost lost = new TUHost("com.alsatro.sdk.ads.adapter.topon." + f[0]).bid(context, f[1]);
                if (won.result.isSuccess && lost.result.isSuccess) {
                    System.out.println("   the host: the second bid lost, the first won");
                    lost.result.biddingNotice.notifyBidLoss("2", won.result.price, null);
                    won.result.biddingNotice.notifyBidWin(won.result.price, lost.result.price, null);
                    show(won);
                }
                System.out.println("== " + f[0] + "Pd loads slot " + f[1]);
                show(new TUHost("com.alsatro.sdk.ads.adapter.toponpd." + f[0] + "Pd").load(context, f[1]));
            }
            Thread.sleep(500);
            System.out.println("== bid server hits");
            server.hits().forEach(System.out::println);
        } finally {
            server.stop();
        }
    }

    /** Shows the ad; Android and the user then do their part (AdScreenUser). */
    static void show(TUHost host) throws Exception {
        if (host.loadError != null) {
            return;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdScreenUser.watch(activity, host.show(activity), () -> host.events.contains("close"));
    }
}
