package start;


import android.app.Activity;
import android.content.Context;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.anythink.ATHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The com.secmtp.sdk mediation host's part for the adapter.anythink classes, under Robolectric,
 * against the local bid server (its slots: alsatro.bidserver.slots). For each format it creates the
 * C2S adapter by class name, asks it for a bid with the slot id, answers the bid with a win and a
 * second bid with a loss, then shows the winner. Every callback the adapters give the host is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AnyThinkMediation {
    static final String[][] FORMATS = {{"TopOnATBannerAd", "demo_banner"}, {"TopOnATFeedAd", "demo_native"},
            {"TopOnATInteractionAd", "demo_interstitial"}, {"TopOnATRewardVideoAd", "demo_reward_image"},
            {"TopOnATSplashAd", "demo_splash"}};

    @Test
    public void run() throws Exception {
        BidServer server = new BidServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (String[] f : FORMATS) {
                System.out.println("== " + f[0] + " bids for slot " + f[1]);
                ATHost won = new ATHost("com.alsatro.sdk.ads.adapter.anythink." + f[0]).bid(context, f[1]);
                ATHost lost = new ATHost("com.alsatro.sdk.ads.adapter.anythink." + f[0]).bid(context, f[1]);
                if (won.result.isSuccess && lost.result.isSuccess) {
                    System.out.println("   the host: the second bid lost, the first won");
                    lost.result.biddingNotice.notifyBidLoss("2", won.result.price, null);
                    won.result.biddingNotice.notifyBidWin(won.result.price, lost.result.price, null);
                    show(won);
                }
            }
            Thread.sleep(500);
            System.out.println("== bid server hits");
            server.hits().forEach(System.out::println);
        } finally {
            server.stop();
        }
    }

    /** Shows the ad; Android and the user then do their part (AdScreenUser). */
    static void show(ATHost host) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdScreenUser.watch(activity, host.show(activity), () -> host.events.contains("close"));
    }
}
