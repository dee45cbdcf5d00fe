package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Java ad SDK as a host (an adapter) drives it: starts the local bid server, initializes the SDK,
 * loads each format from the slots in bidserver.slots (default: the server's demo slots), settles
 * the bids (win for the banner, loss for the native ad) and prints every callback and the bid
 * server's log. Run: mvn -o test -Dtest=start.BlueXSdkDemo
 */
@RunWith(RobolectricTestRunner.class)
public class BlueXSdkDemo {

    @Test
    public void run() throws Exception {
        BidServer server = new BidServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        DMSdkManager.getInstance().initSdk(context, null);
        BlueXSdk sdk = BlueXSdk.getInstance();
        System.out.println("SDK " + BlueXSdk.config().getSdkVersion() + ", bid server " + server.getBidUrl());

        sdk.loadBannerAd(context, InternalAdConfig.create("demo_banner", "demo"), new BXBannerAdListener() {
            @Override public void onSuccess(BXTemplateAd ad) { print("banner loaded", ad); ad.biddingSuccess(ad.getBidPrice()); }
            @Override public void onFailed(int code, String message) { System.out.println("banner failed " + code + " " + message); }
        });
        sdk.loadInteractionAd(context, InternalAdConfig.create("demo_interstitial_video", "demo"), new BXInteractionAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd ad) { print("interstitial loaded", ad); }
            @Override public void onLoadFailed(int code, String message) { System.out.println("interstitial failed " + code + " " + message); }
            @Override public void onRenderSuccess(BXTemplateAd ad) { print("interstitial rendered", ad); }
            @Override public void onRenderFailed(int code, String message) { System.out.println("interstitial render failed " + code + " " + message); }
        });
        sdk.loadRewardVideoAd(context, InternalAdConfig.create("demo_reward", "demo"), new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd ad) { print("rewarded loaded", ad); }
            @Override public void onLoadFailed(int code, String message) { System.out.println("rewarded failed " + code + " " + message); }
            @Override public void onRenderSuccess(BXTemplateAd ad) { print("rewarded rendered", ad); }
            @Override public void onRenderFail(int code, String message) { System.out.println("rewarded render failed " + code + " " + message); }
        });
        sdk.loadSplashAd(context, InternalAdConfig.create("demo_splash", "demo"), new BXSplashAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd ad) { print("splash loaded", ad); }
            @Override public void onError(int code, String message) { System.out.println("splash error " + code + " " + message); }
            @Override public void onAdShow() { }
            @Override public void onAdClick() { }
            @Override public void onAdClose(int type) { }
        });
        sdk.loadFeedNativeAd(context, InternalAdConfig.create("demo_native", "demo"), new BXNativeAdListener() {
            @Override public void onSuccess(BXNativeAd ad) {
                System.out.println("native loaded price=" + ad.getBidPrice() + " title=" + ad.getNativeResponse().getTitle());
                ad.biddingFailed(ad.getBidPrice() + 1, 102);
            }
            @Override public void onFailed(int code, String message) { System.out.println("native failed " + code + " " + message); }
        });
        sdk.loadBannerAd(context, InternalAdConfig.create("unknown_slot", "demo"), new BXBannerAdListener() {
            @Override public void onSuccess(BXTemplateAd ad) { print("unknown slot loaded?", ad); }
            @Override public void onFailed(int code, String message) { System.out.println("unknown slot failed " + code + " " + message); }
        });
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("bid server log:");
        server.hits().forEach(h -> System.out.println("  " + h));
        server.stop();
    }

    private static void print(String what, BXTemplateAd ad) {
        System.out.println(what + " price=" + ad.getBidPrice() + " ready=" + ad.isReady()
            + " validUntil=" + ad.getAdValidTime());
    }
}
