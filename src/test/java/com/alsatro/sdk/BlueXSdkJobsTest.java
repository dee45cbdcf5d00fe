/*
 * Exercises each ad format's load path through BlueXSdk against a local bid server, which is
 * started once for the class with one extra short-lived splash slot. Each test initializes the SDK
 * with init, starts a load with a recording listener and polls with until, which idles the main
 * looper because bids and media arrive on other threads. Bid requests are counted from the
 * server's hit log, so a test can tell whether a load was served from the cache or needed a new
 * bid. Error codes for unknown and missing slots and for an expired splash are checked too, along
 * with win and loss notices.
 */
package com.alsatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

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
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.load.AdLoadManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The SDK's load jobs, run through BlueXSdk as the adapters call it, against the local bid server. */
@RunWith(RobolectricTestRunner.class)
public class BlueXSdkJobsTest {
    /**
     * Shared by every test in the class, so its hit log builds up across them; the rewarded test
     * compares counts against a snapshot it takes before loading.
     */
    private static BidServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // start(0) takes any free port, and the slot list adds short_splash, priced 2.0, to the
        // default slots for the expiry check.
        server = new BidServer(BidServer.DEFAULT_SLOTS + ",short_splash=SPLASH:2.0:exp=1").start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Context init() {
        Context context = RuntimeEnvironment.getApplication();
        // Tests call this more than once, and a repeated call is expected to leave the SDK ready.
        DMSdkManager.getInstance().initSdk(context, null);
        return context;
    }

    /** Runs the main looper until the condition holds (the bid and media come on other threads). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds of idle plus a 10 ms sleep, about five seconds, before failing
        // with "timed out"; a condition that already holds returns at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static long bidRequests() {
        // Counts every hit whose path starts with /bid, whichever slot it was for.
        return server.hits().stream().filter(h -> h.startsWith("/bid")).count();
    }

    /** Records the banner listener's outcome. */
    private static final class BannerResult implements BXBannerAdListener {
        final List<BXTemplateAd> ads = new ArrayList<>();
        int code;

        @Override
        public void onSuccess(BXTemplateAd ad) {
            ads.add(ad);
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
        }
    }

    @Test
    public void initReadiesTheSdkOnceAndKeepsIt() {
        Context context = init();
        // A second init on the same context must not undo the first.
        DMSdkManager.getInstance().initSdk(context, null);
        assertTrue(AdLoadManager.isAdSdkReady());
        assertNotNull(PlatformSdk.instance.getContext());
        // The public config version and the runtime provider's version must match.
        assertEquals(BlueXSdk.config().getSdkVersion(), com.alsatro.sdk.runtime.SdkInstanceProvider.getInstance().getSdkVersion());
    }

    @Test
    public void bannerLoadsThenTheNextLoadIsServedFromTheCache() throws Exception {
        Context context = init();
        BannerResult first = new BannerResult();
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.create("demo_banner", "test"), first);
        until(() -> !first.ads.isEmpty());
        BXTemplateAd ad = first.ads.get(0);
        assertTrue(ad.isReady());
        // 1.2 is the price bid for demo_banner; a tiny tolerance is used because it is a double.
        assertEquals(1.2, ad.getBidPrice(), 1e-9);
        assertTrue(ad.getAdValidTime() > System.currentTimeMillis());
        assertNotNull(ad.getTemplateView());

        // the success refills the slot's cache with one more bid
        until(() -> bidRequests() >= 2);
        // Idling twice with a pause in between lets the refill's response, which arrives off the
        // main thread, be handed over and stored before the second load starts.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        BannerResult second = new BannerResult();
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.create("demo_banner", "test"), second);
        // This is checked right after the call with no waiting, so delivery from the cache must be
        // synchronous.
        assertEquals("served at once, without a bid request", 1, second.ads.size());
        // A different object shows the cached bid is a new ad, not the first one handed out again.
        assertNotSame(ad, second.ads.get(0));
        assertTrue(second.ads.get(0).isReady());
    }

    @Test
    public void interstitialLoadsAndRenders() throws Exception {
        AtomicReference<BXTemplateAd> loaded = new AtomicReference<>();
        AtomicReference<BXTemplateAd> rendered = new AtomicReference<>();
        BlueXSdk.getInstance().loadInteractionAd(init(), InternalAdConfig.create("demo_interstitial", "test"),
            new BXInteractionAdListener() {
                @Override public void onLoadSuccess(BXTemplateAd ad) { loaded.set(ad); }
                @Override public void onLoadFailed(int code, String message) { }
                @Override public void onRenderSuccess(BXTemplateAd ad) { rendered.set(ad); }
                @Override public void onRenderFailed(int code, String message) { }
            });
        until(() -> rendered.get() != null);
        // onLoadSuccess and onRenderSuccess receive the same ad object.
        assertEquals(loaded.get(), rendered.get());
        assertTrue(rendered.get().isReady());
        assertEquals(3.0, rendered.get().getBidPrice(), 1e-9);
    }

    @Test
    public void rewardedVideoLoadsItsMediaAndRenders() throws Exception {
        AtomicReference<BXTemplateAd> rendered = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        long requests = bidRequests();
        BlueXSdk.getInstance().loadRewardVideoAd(init(), InternalAdConfig.create("demo_reward", "test"),
            new BXRewardAdListener() {
                @Override public void onLoadSuccess(BXTemplateAd ad) { }
                @Override public void onLoadFailed(int code, String message) { failure.set(message); }
                @Override public void onRenderSuccess(BXTemplateAd ad) { rendered.set(ad); }
                @Override public void onRenderFail(int code, String message) { failure.set(message); }
            });
        // Waiting for either outcome lets a failure show its message in the next assertion instead
        // of a bare timeout.
        until(() -> rendered.get() != null || failure.get() != null);
        assertEquals(null, failure.get());
        assertTrue(rendered.get().isReady());
        assertEquals(5.0, rendered.get().getBidPrice(), 1e-9);
        // The first load requested the video from the server's media path.
        assertNotNull(server.awaitHit("/media/demo_reward.mp4", 1000));

        // the cache refill that follows loads its media lazily, when it plays
        until(() -> bidRequests() >= requests + 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The file cached by the first load is deleted, so any later fetch of this media would
        // bring it back.
        java.io.File media = com.alsatro.sdk.vast.VastResourceLoader.getCacheFile(init(), server.getBidUrl().replace("/bid", "/media/demo_reward.mp4"));
        assertTrue(media.delete());
        // Snapshot taken after the refill, so the wait below sees only bid requests made after the
        // second load.
        long served = bidRequests();
        BlueXSdk.getInstance().loadRewardVideoAd(init(), InternalAdConfig.create("demo_reward", "test"), new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd ad) { }
            @Override public void onLoadFailed(int code, String message) { }
            @Override public void onRenderSuccess(BXTemplateAd ad) { }
            @Override public void onRenderFail(int code, String message) { }
        });
        until(() -> bidRequests() > served);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the served ad nor the newer refill brought the file back, and the media path was
        // requested only once in the server's whole log.
        assertFalse(media.exists());
        assertEquals(1, server.hits().stream().filter(h -> h.startsWith("/media/demo_reward.mp4")).count());
    }

    /** Records the splash listener's outcome. */
    private static final class SplashResult implements BXSplashAdListener {
        /**
         * Written from callbacks and read by until's polling, hence the atomic reference and the
         * volatile field; an errorCode of 0 means no error yet.
         */
        final AtomicReference<BXTemplateAd> ad = new AtomicReference<>();
        volatile int errorCode;

        @Override public void onLoadSuccess(BXTemplateAd loaded) { ad.set(loaded); }
        @Override public void onError(int code, String message) { errorCode = code; }
        @Override public void onAdShow() { }
        @Override public void onAdClick() { }
        @Override public void onAdClose(int type) { }
    }

    @Test
    public void splashLoads() throws Exception {
        SplashResult result = new SplashResult();
        BlueXSdk.getInstance().loadSplashAd(init(), InternalAdConfig.create("demo_splash", "test"), result);
        until(() -> result.ad.get() != null || result.errorCode != 0);
        assertEquals(0, result.errorCode);
        assertTrue(result.ad.get().isReady());
        assertEquals(2.0, result.ad.get().getBidPrice(), 1e-9);
        assertTrue(result.ad.get().getAdValidTime() > System.currentTimeMillis());
    }

    @Test
    public void nativeFeedLoadsItsMaterial() throws Exception {
        AtomicReference<BXNativeAd> loaded = new AtomicReference<>();
        BlueXSdk.getInstance().loadFeedNativeAd(init(), InternalAdConfig.create("demo_native", "test"),
            new BXNativeAdListener() {
                @Override public void onSuccess(BXNativeAd ad) { loaded.set(ad); }
                @Override public void onFailed(int code, String message) { }
            });
        until(() -> loaded.get() != null);
        BXNativeAd ad = loaded.get();
        assertTrue(ad.isReady());
        assertEquals(1.8, ad.getBidPrice(), 1e-9);
        assertEquals("Native ad for demo_native", ad.getNativeResponse().getTitle());
        assertEquals("Open", ad.getNativeResponse().getAdWords());
        assertTrue(ad.getNativeResponse().getImgUrl().endsWith("/media/demo_native-main.png"));
    }

    @Test
    public void failuresReachTheErrorCallbacksWithTheirCodes() throws Exception {
        Context context = init();
        BannerResult unknown = new BannerResult();
        // An unknown slot and a config parsed from an empty JSON object, which has no slot, are
        // both expected to end in NO_FILL.
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.create("no_such_slot", "test"), unknown);
        BannerResult missing = new BannerResult();
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.parse("{}", "test"), missing);
        until(() -> unknown.code != 0 && missing.code != 0);
        assertEquals(BxErrorCode.NO_FILL.getCode(), unknown.code);
        assertEquals(BxErrorCode.NO_FILL.getCode(), missing.code);
        assertTrue(unknown.ads.isEmpty() && missing.ads.isEmpty());

        SplashResult expiring = new SplashResult();
        BlueXSdk.getInstance().loadSplashAd(context, InternalAdConfig.create("short_splash", "test"), expiring);
        until(() -> expiring.ad.get() != null);
        assertEquals(0, expiring.errorCode);
        // A 1.1-second sleep outlives the short_splash ad's validity, so isReady turns false.
        Thread.sleep(1100);
        assertFalse(expiring.ad.get().isReady());
        FrameLayout container = new FrameLayout(context);
        // The container is attached to a set-up activity before the expired ad is shown.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(container);
        expiring.ad.get().showSplashAd(container);
        until(() -> expiring.errorCode != 0);
        // Showing the expired splash reports REQUEST_FAILED through onError, not NO_FILL.
        assertEquals(BxErrorCode.REQUEST_FAILED.getCode(), expiring.errorCode);
    }

    @Test
    public void biddingWinAndLossNoticesReachTheBidServer() throws Exception {
        AtomicReference<BXNativeAd> won = new AtomicReference<>();
        AtomicReference<BXNativeAd> lost = new AtomicReference<>();
        Context context = init();
        // Loads two native ads one after the other, waiting for each, so each carries its own bid.
        for (AtomicReference<BXNativeAd> ref : List.of(won, lost)) {
            BlueXSdk.getInstance().loadFeedNativeAd(context, InternalAdConfig.create("demo_native", "test"),
                new BXNativeAdListener() {
                    @Override public void onSuccess(BXNativeAd ad) { ref.set(ad); }
                    @Override public void onFailed(int code, String message) { }
                });
            until(() -> ref.get() != null);
        }
        won.get().biddingSuccess(2.5);
        lost.get().biddingFailed(3.1, 102);
        String win = server.awaitHit("/notice/win?", 3000);
        String loss = server.awaitHit("/notice/loss?", 3000);
        assertNotNull(win);
        // Prices are sent with two decimals: 2.5 becomes price=2.50, and 3.1 becomes price=3.10
        // followed by reason=102 on the loss.
        assertTrue(win, win.endsWith("&price=2.50"));
        assertNotNull(loss);
        assertTrue(loss, loss.endsWith("&price=3.10&reason=102"));
    }
}
