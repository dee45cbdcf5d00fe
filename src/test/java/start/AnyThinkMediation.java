package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.anythink.ATHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
            {"TopOnATInteractionAd", "demo_interstitial"}, {"TopOnATRewardVideoAd", "demo_reward"},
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

    /**
     * Shows the ad, lets it run and taps it once as a user would; a screen the SDK opens for it is
     * started as Android would.
     */
    static void show(ATHost host) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View shown = host.show(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (shown != null) {
            View target = webView(shown);
            long now = SystemClock.uptimeMillis();
            target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            target.performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("   the SDK opens " + next.getComponent().getShortClassName());
            Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup();
        }
        host.idleUntil("close", 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The web view the ad's markup is drawn in, else the view itself. */
    static View webView(View view) {
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = webView(((ViewGroup) view).getChildAt(i));
                if (found instanceof WebView) {
                    return found;
                }
            }
        }
        return view;
    }
}
