/*
 * Drives the ad SDK the way a host app would, inside one Robolectric test against the local bid
 * server. run() first fires loads for every format at once and pumps the main looper for a while
 * so their callbacks print. It then replays a banner, a browser banner, a native ad and a
 * two-offer rewarded video step by step in one host activity. Each show helper waits on a
 * one-element array that a listener fills, using until and idle, which run the main looper and
 * sleep real time so replies from background threads get delivered. opened reports where each tap
 * led, and the run ends by printing the SDK's cache log lines and the server's hits.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.vast.VastResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Java ad SDK as a host (an adapter) drives it: starts the local bid server, initializes the SDK,
 * loads each format from the slots in bidserver.slots (default: the server's demo slots), settles
 * the bids (win for the banner, loss for the native ad) and prints every callback and the bid
 * server's log. Then it shows ads in a host activity, doing what Android, the web engine and the
 * user would: two banners (its size on this screen, the open measurement script in its page, where
 * a tap on its link opens: in the app or the system browser, as the bid says), a native ad (shown,
 * then tapped), and a two-offer rewarded video from the SDK's cache (sound off and on, both offers
 * to the end card, a tap on the second offer). It prints what opened and the SDK's cache log.
 * Run: mvn -o test -Dtest=start.BlueXSdkDemo
 */
@RunWith(RobolectricTestRunner.class)
public class BlueXSdkDemo {

    /**
     * The first batch of loads is fired without waiting on any of them, so their callbacks print
     * in whatever order the server answers; only the show helpers after the pumping loop run one
     * ad at a time.
     */
    @Test
    public void run() throws Exception {
        BidServer server = new BidServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        // Initialization comes before getInstance and before any load, so every load below goes
        // through the instance obtained after it.
        DMSdkManager.getInstance().initSdk(context, null);
        BlueXSdk sdk = BlueXSdk.getInstance();
        System.out.println("SDK " + BlueXSdk.config().getSdkVersion() + ", bid server " + server.getBidUrl());

        // A loaded banner is settled at once as a win at its own bid price.
        sdk.loadBannerAd(context, InternalAdConfig.create("demo_banner", "demo"), new BXBannerAdListener() {
            @Override public void onSuccess(BXTemplateAd ad) { print("banner loaded", ad); ad.biddingSuccess(ad.getBidPrice()); }
            @Override public void onFailed(int code, String message) { System.out.println("banner failed " + code + " " + message); }
        });
        // The interstitial, rewarded and splash loads only print what arrives; none of them is
        // settled or shown in this batch.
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
        // The show, click and close callbacks stay empty because this splash ad is never shown.
        sdk.loadSplashAd(context, InternalAdConfig.create("demo_splash", "demo"), new BXSplashAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd ad) { print("splash loaded", ad); }
            @Override public void onError(int code, String message) { System.out.println("splash error " + code + " " + message); }
            @Override public void onAdShow() { }
            @Override public void onAdClick() { }
            @Override public void onAdClose(int type) { }
        });
        // The native ad is settled as a loss: the competing price is its own plus one, so a bid of
        // 5 is reported as beaten by 6, with reason code 102 passed as it stands.
        sdk.loadFeedNativeAd(context, InternalAdConfig.create("demo_native", "demo"), new BXNativeAdListener() {
            @Override public void onSuccess(BXNativeAd ad) {
                System.out.println("native loaded price=" + ad.getBidPrice() + " title=" + ad.getNativeResponse().getTitle());
                ad.biddingFailed(ad.getBidPrice() + 1, 102);
            }
            @Override public void onFailed(int code, String message) { System.out.println("native failed " + code + " " + message); }
        });
        // A slot the server does not know is expected to fail; the question mark in the success
        // line marks an unexpected load.
        sdk.loadBannerAd(context, InternalAdConfig.create("unknown_slot", "demo"), new BXBannerAdListener() {
            @Override public void onSuccess(BXTemplateAd ad) { print("unknown slot loaded?", ad); }
            @Override public void onFailed(int code, String message) { System.out.println("unknown slot failed " + code + " " + message); }
        });
        // Callbacks posted to the main looper run only when it is idled; 300 rounds of running
        // what is due now, each with a 10 ms sleep, give the network threads about 3 s of real
        // time to answer.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // One host activity is reused; each show helper replaces its content view with its own
        // layout.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        showBanner(context, host, "demo_banner");
        // The second banner slot runs the same steps, so the printed tap result shows whether its
        // bid sends the link to the app or to the system browser.
        showBanner(context, host, "demo_banner_browser");
        showNative(context, host);
        showTwoOffers(context, host, server);
        System.out.println("the SDK's log of its cache and video media:");
        // Only the SDK's own tag is read, and only messages that start with "cache " or contain
        // either of the two log fragments are kept.
        ShadowLog.getLogsForTag(SdkLogger.TAG).stream()
            .filter(l -> l.msg.startsWith("cache ") || l.msg.contains("缓存请求") || l.msg.contains("视频素材"))
            .forEach(l -> System.out.println("  " + l.msg));
        System.out.println("bid server log:");
        server.hits().forEach(h -> System.out.println("  " + h));
        server.stop();
    }

    /** Shows a banner, lets its page load, taps it and follows its link as the web view would. */
    private static void showBanner(Context context, Activity host, String slot) throws Exception {
        // A one-element array lets the anonymous listener hand the loaded ad back, since a
        // captured local must stay effectively final.
        BXTemplateAd[] ad = new BXTemplateAd[1];
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.create(slot, "demo"), new BXBannerAdListener() {
            @Override public void onSuccess(BXTemplateAd loaded) { ad[0] = loaded; }
            @Override public void onFailed(int code, String message) { System.out.println(slot + " failed " + message); }
        });
        // If the banner never loads, until gives up after its 500 rounds, ad[0] stays null and the
        // next line throws, which ends the test.
        until(() -> ad[0] != null);
        // Unlike the native ad in run(), this banner is settled as a win before it is shown.
        ad[0].biddingSuccess(ad[0].getBidPrice());
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        View view = ad[0].getTemplateView();
        container.addView(view);
        // Robolectric renders no HTML; it only records the last loadDataWithBaseURL call, so the
        // wait ends once the SDK has handed its page to the web view.
        WebView web = view.findViewById(R.id.bx_ads_banner_web);
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The system resources give the screen's pixel size, which is printed next to the banner's
        // layout size; a MATCH_PARENT or WRAP_CONTENT width prints as its negative constant.
        Resources screen = Resources.getSystem();
        View banner = view.findViewById(R.id.bx_ads_banner_parent);
        System.out.println(slot + " shown " + banner.getLayoutParams().width + "x" + banner.getLayoutParams().height
            + " px on a " + screen.getDisplayMetrics().widthPixels + "x" + screen.getDisplayMetrics().heightPixels
            + " px screen; open measurement script in its page: " + page.contains("open measurement service script"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point (5, 5) reach the web view's touch handling
        // as a tap; they do not open the link, because no page runs under Robolectric.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Only the first href in the page is followed; if the page has none, find() returns false
        // and group(1) throws IllegalStateException.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        link.find();
        // The SDK's web view client gets the link as the engine would hand it over, and it decides
        // whether an activity starts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        // The started intent is read from the application's queue; reading it consumes it, so a
        // later check sees only newer starts.
        opened(slot + " tap", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The banner is destroyed before the next slot's banner takes the host's content view.
        ad[0].destroy();
    }

    /**
     * An explicit component counts as an in-app screen and prints its web_url extra, while an
     * implicit intent prints its action and data, for example a view action with the link's URL;
     * no intent prints nothing.
     */
    private static void opened(String what, Intent intent) {
        System.out.println(what + " opens " + (intent == null ? "nothing" : intent.getComponent() != null
            ? "in the app: " + intent.getComponent().getShortClassName() + " " + intent.getStringExtra("web_url")
            : "in the system browser: " + intent.getAction() + " " + intent.getData()));
    }

    /** Shows a native ad in the host's layout, then taps it. */
    private static void showNative(Context context, Activity host) throws Exception {
        BXNativeAd[] ad = new BXNativeAd[1];
        BlueXSdk.getInstance().loadFeedNativeAd(context, InternalAdConfig.create("demo_native", "demo"), new BXNativeAdListener() {
            @Override public void onSuccess(BXNativeAd loaded) { ad[0] = loaded; }
            @Override public void onFailed(int code, String message) { System.out.println("native failed " + message); }
        });
        until(() -> ad[0] != null);
        // Settled as a win at its own price before the native ad is laid out.
        ad[0].biddingSuccess(ad[0].getBidPrice());
        FrameLayout feed = new FrameLayout(host);
        TextView title = new TextView(host);
        title.setText(ad[0].getNativeResponse().getTitle());
        feed.addView(title);
        host.setContentView(feed);
        boolean[] shown = new boolean[1];
        // The feed layout is the ad's container and the title the clickable view; the wait below
        // ends when onAdShow fires or after until's 500 rounds.
        ad[0].registerNativeAdInteraction(host, feed, List.of(title), new BXNativeAd.NativeAdListener() {
            @Override public void onAdShow() { shown[0] = true; System.out.println("native shown"); }
            @Override public void onAdClick() { System.out.println("native clicked"); }
        });
        until(() -> shown[0]);
        System.out.println("native action type " + ad[0].getNativeResponse().getAdActionType());
        // The tap goes to the container, not to the title, and the result is read from the host
        // activity's started-activity queue.
        feed.performClick();
        opened("native tap", shadowOf(host).getNextStartedActivity());
    }

    /** Loads the two-offer rewarded video twice (the second from the cache), shows that one to its end card. */
    private static void showTwoOffers(Context context, Activity host, BidServer server) throws Exception {
        // One slot per load: the first load fills ad[0], the second ad[1].
        BXTemplateAd[] ad = new BXTemplateAd[2];
        for (int i = 0; i < 2; i++) {
            // The loop index is copied to an effectively final n for the listener and the wait
            // lambda.
            int n = i;
            loadTwoOffers(context, n, ad);
            until(() -> ad[n] != null);
            // After each render, 100 rounds of idle(0) run only what is due now, with 10 ms
            // sleeps, about 1 s of real time for background downloads to finish before the second
            // load.
            for (int wait = 0; wait < 100; wait++) {
                idle(0);
            }
        }
        // Each video URL comes from the bid URL: a bid URL ending in /bid becomes one ending in
        // /media/demo_reward_two.mp4; replace changes every occurrence of /bid.
        for (String media : new String[]{"demo_reward_two", "demo_reward_two-2"}) {
            playable(context, server.getBidUrl().replace("/bid", "/media/" + media + ".mp4"), 5000);
        }
        // The listener goes on the second ad, the one the documentation above says comes from the
        // cache, and only that ad is shown.
        ad[1].setRewardAdListener(new BXTemplateAd.RewardAdListener() {
            @Override public void onAdShow() { System.out.println("rewarded shown"); }
            @Override public void onAdClick() { System.out.println("rewarded clicked"); }
            @Override public void onAdVideoStart() { System.out.println("rewarded video start"); }
            @Override public void onAdVideoEnd() { System.out.println("rewarded video end"); }
            @Override public void onVideoError() { System.out.println("rewarded video error"); }
            @Override public void onAdClose() { System.out.println("rewarded closed"); }
            @Override public void onRewardArrived(boolean verified, Bundle extra) { System.out.println("reward " + verified); }
        });
        ad[1].showRewardVideoAd(host);
        // The SDK shows the ad by starting an activity; here it is built from the recorded intent
        // so it gets the same extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
            .asSubclass(Activity.class), started).setup().get();
        TextureView video = screen.findViewById(R.id.bx_ads_reward_video_view);
        // Robolectric's TextureView has no surface, so one is made with texture name 0 and
        // reported to the view's listener at 720 by 1280, as the system would after layout.
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        // One second of clock lets the player prepare and start, since the registered media has no
        // preparation delay.
        idle(1);
        View sound = screen.findViewById(R.id.bx_ads_reward_video_sound);
        // The printed lines take the first click as turning the sound off and the second as
        // turning it back on.
        sound.performClick();
        System.out.println("user turns the sound off");
        sound.performClick();
        System.out.println("user turns the sound on");
        // With the earlier second this moves the clock 12 s in all, more than the two 5000 ms
        // durations registered above together, so both offers can reach the end card.
        idle(11);
        screen.findViewById(R.id.bx_ads_endcard_multi_second).performClick();
        opened("second offer tap", shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.bx_ads_reward_video_close).performClick();
    }

    private static void loadTwoOffers(Context context, int n, BXTemplateAd[] ad) {
        BlueXSdk.getInstance().loadRewardVideoAd(context, InternalAdConfig.create("demo_reward_two", "demo"), new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd loaded) { }
            @Override public void onLoadFailed(int code, String message) { System.out.println("rewarded failed " + message); }
            // The ad is stored only when rendered, not when loaded, so callers wait until it is
            // ready to show.
            @Override public void onRenderSuccess(BXTemplateAd rendered) { print("rewarded (two offers) rendered", rendered); ad[n] = rendered; }
            @Override public void onRenderFail(int code, String message) { System.out.println("rewarded render failed " + message); }
        });
    }

    /** The device's media player can play the video (from its file or its URL) for ms. */
    private static void playable(Context context, String url, int ms) {
        // The SDK's cache path for the URL is used whether or not the file exists yet.
        File file = VastResourceLoader.getCacheFile(context, url);
        // The media info takes a duration of ms and a preparation delay of 0.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        // The same info is registered for the file path, the file URI and the network URI, because
        // the shadow player only knows media whose data source matches exactly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), info);
    }

    /**
     * At most 500 rounds of 10 ms clock plus 10 ms sleep, so about 5 s of clock; on timeout it
     * returns silently and leaves the check to the caller.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Moves the clock by whole seconds and runs what falls due; idle(0) runs only what is due now,
     * and the short sleep gives background threads a moment.
     */
    private static void idle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(10);
    }

    /**
     * Prints the bid price, readiness and validity time as the template ad reports them.
     */
    private static void print(String what, BXTemplateAd ad) {
        System.out.println(what + " price=" + ad.getBidPrice() + " ready=" + ad.isReady()
            + " validUntil=" + ad.getAdValidTime());
    }
}
