/*
 * Plays the com.thinkup host: it builds an adapter by reflection from a class name and registers
 * itself as the adapter's load listener. It also becomes the event listener for each of the four
 * format adapter types the adapter implements. bid and load block the test thread, polling the
 * main looper until an answer arrives. result, nativeAd and loadError keep what those answers
 * carried. Every callback becomes a short string that is appended to events and printed, so tests
 * assert on the ordered list. show puts a new root into the activity and follows the show path of
 * the adapter's format.
 */
package com.alsatro.sdk.ads.adapter.topon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.banner.unitgroup.api.CustomBannerEventListener;
import com.thinkup.core.api.BaseAd;
import com.thinkup.core.api.TUBaseAdAdapter;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUCustomLoadListener;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.thinkup.nativead.api.TUNativePrepareInfo;
import com.thinkup.nativead.unitgroup.api.CustomNativeAd;
import com.thinkup.nativead.unitgroup.api.CustomNativeEventListener;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.thinkup.splashad.unitgroup.api.CustomSplashAdapter;
import com.thinkup.splashad.unitgroup.api.CustomSplashEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the com.thinkup mediation host for the tests and the example: creates an adapter by class
 * name, asks it for a bid (or loads it in the waterfall), shows the ad and records (and prints)
 * every callback it gets back.
 */
public class TUHost implements TUBiddingListener, TUCustomLoadListener, CustomBannerEventListener,
        CustomInterstitialEventListener, CustomRewardedVideoEventListener, CustomSplashEventListener,
        CustomNativeEventListener {
    /**
     * Synchronized because callbacks may come from SDK threads while the test thread polls; tests
     * compare this list, or sub-lists of it, with expected sequences.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final TUBaseAdAdapter adapter;
    /**
     * Set by onC2SBiddingResultWithCache, and bid waits until it is non-null.
     */
    public TUBiddingResult result;
    /**
     * Taken from a cached bid ad or a cache load, or set directly by a test; show uses it only
     * when the adapter is none of the four format types.
     */
    public CustomNativeAd nativeAd;
    public String loadError;

    public TUHost(String adapterClass) throws Exception {
        // The class needs a no-argument constructor that newInstance can call; reflection errors
        // propagate to the test.
        adapter = (TUBaseAdAdapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        adapter.setLoadListener(this);
        // The checks are independent, so an adapter that implements several format interfaces gets
        // this host as the listener for each of them.
        if (adapter instanceof CustomBannerAdapter) ((CustomBannerAdapter) adapter).setAdEventListener(this);
        if (adapter instanceof CustomInterstitialAdapter) ((CustomInterstitialAdapter) adapter).setAdEventListener(this);
        if (adapter instanceof CustomRewardVideoAdapter) ((CustomRewardVideoAdapter) adapter).setAdEventListener(this);
        if (adapter instanceof CustomSplashAdapter) ((CustomSplashAdapter) adapter).setAdEventListener(this);
    }

    /**
     * The bid server's slots for one test class, named prefix_banner, _native, _interstitial,
     * _reward and _splash: the SDK caches a refill bid per slot, so classes do not share slots.
     */
    public static String slots(String prefix) {
        // Each entry is slot=FORMAT:price, and the reward slot has one more field; slots("tu")
        // yields tu_banner at 1.2 through tu_splash at 2.0, the prices TopOnAdaptersTest's table
        // expects.
        return prefix + "_banner=BANNER:1.2," + prefix + "_native=NATIVE:1.8," + prefix + "_interstitial=INTERSTITIAL:3.0,"
                + prefix + "_reward=REWARDED:5.0:video," + prefix + "_splash=SPLASH:2.0";
    }

    public static Map<String, Object> slot(String slotId) {
        Map<String, Object> serverExtra = new HashMap<>();
        // A null slot id leaves the map empty instead of holding a null value, so the adapter
        // finds no slot_id key at all.
        if (slotId != null) {
            serverExtra.put("slot_id", slotId);
        }
        return serverExtra;
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds (the SDK loads on its
     * own threads).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms virtual time plus 10 ms real sleep, about 10 s of real
        // time; unlike AdUser.until, a time-out returns normally with the condition still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One last idle runs any work the final callback posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the shown ad's clock run, a second at a time, until the event has come. */
    public void idleUntil(String event, int seconds) throws InterruptedException {
        // Advances virtual time one second per round, for at most seconds rounds; the 20 ms sleep
        // gives SDK threads time to act. It returns without failing if the event never comes.
        for (int i = 0; i < seconds && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    void on(String event) {
        events.add(event);
        // The adapter's simple class name prefixes the printed line, so output from several hosts
        // can be told apart.
        System.out.println("[" + adapter.getClass().getSimpleName() + "] " + event);
    }

    /** The host's C2S bid request; waits for the answer. */
    public TUHost bid(Context context, String slotId) throws InterruptedException {
        // The slot map and an empty second map go to the adapter; the answer comes through
        // onC2SBiddingResultWithCache, which sets result.
        adapter.startBiddingRequest(context, slot(slotId), new HashMap<>(), this);
        await(() -> result != null);
        return this;
    }

    /** The host's waterfall load; waits for the answer. */
    public TUHost load(Context context, String slotId) throws InterruptedException {
        adapter.loadCustomNetworkAd(context, slot(slotId), new HashMap<>());
        // Both onAdCacheLoaded and onAdLoadError add an event, so the wait ends on either; if
        // events is already non-empty it returns at once.
        await(() -> !events.isEmpty());
        return this;
    }

    /**
     * Shows the ad as the host does for its format: the banner's view or the native ad's own
     * layout in the activity, the splash in a container, interstitial and rewarded on the activity.
     */
    public View show(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        // Each call replaces the activity's content with a new root, so a second show starts on an
        // empty screen.
        activity.setContentView(root);
        View shown = null;
        if (adapter instanceof CustomBannerAdapter) {
            shown = ((CustomBannerAdapter) adapter).getBannerView();
        } else if (adapter instanceof CustomSplashAdapter) {
            // The splash draws into root itself, so root is returned and is not added to itself.
            shown = root;
            ((CustomSplashAdapter) adapter).show(activity, root);
        } else if (adapter instanceof CustomInterstitialAdapter) {
            // Readiness is logged before show so tests can see whether the adapter should refuse;
            // show is called either way.
            on("isAdReady " + ((CustomInterstitialAdapter) adapter).isAdReady());
            ((CustomInterstitialAdapter) adapter).show(activity);
        } else if (adapter instanceof CustomRewardVideoAdapter) {
            on("isAdReady " + ((CustomRewardVideoAdapter) adapter).isAdReady());
            ((CustomRewardVideoAdapter) adapter).show(activity);
        } else if (nativeAd != null) {
            TextView title = new TextView(activity);
            // Stands in for a host-built native layout: one TextView with the title, description
            // and call to action joined by " | ", which becomes the only click view.
            title.setText(nativeAd.getTitle() + " | " + nativeAd.getDescriptionText() + " | " + nativeAd.getCallToActionText());
            on("native " + title.getText() + " image " + nativeAd.getMainImageUrl());
            shown = title;
            TUNativePrepareInfo info = new TUNativePrepareInfo();
            info.setClickViewList(Collections.singletonList(title));
            // The host becomes the native event listener before prepare, so impressions and clicks
            // relayed after that reach events.
            nativeAd.setNativeEventListener(this);
            nativeAd.prepare(title, info);
        }
        // Interstitial and rewarded leave shown null because they do not draw into root.
        if (shown != null && shown != root) {
            root.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Runs work that layout and the show posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Override
    public void onC2SBiddingResultWithCache(TUBiddingResult result, BaseAd cachedAd) {
        this.result = result;
        // Only a CustomNativeAd cache is kept; the event text adds the notice's class on success
        // and the cached ad's class when one came.
        if (cachedAd instanceof CustomNativeAd) {
            nativeAd = (CustomNativeAd) cachedAd;
        }
        on("bid " + result + (result.isSuccess ? " notice " + result.biddingNotice.getClass().getSimpleName() : "")
                + (cachedAd == null ? "" : " cached " + cachedAd.getClass().getSimpleName()));
    }

    @Override
    public void onAdCacheLoaded(BaseAd... ads) {
        // Only the first cached ad is checked for a native ad; the event keeps the full count.
        if (ads.length > 0 && ads[0] instanceof CustomNativeAd) {
            nativeAd = (CustomNativeAd) ads[0];
        }
        on("onAdCacheLoaded " + ads.length);
    }

    @Override
    public void onAdLoadError(String errorCode, String errorMsg) {
        // Only the code is kept in the field; the message goes into the event text.
        loadError = errorCode;
        on("onAdLoadError " + errorCode + " " + errorMsg);
    }

    /**
     * The impression, click and close of every format map to the same words show, click and close,
     * so tests use one vocabulary across formats.
     */
    @Override public void onBannerAdShow() { on("show"); }
    @Override public void onBannerAdClicked() { on("click"); }
    @Override public void onBannerAdClose() { on("close"); }
    @Override public void onInterstitialAdShow() { on("show"); }
    @Override public void onInterstitialAdClicked() { on("click"); }
    @Override public void onInterstitialAdClose() { on("close"); }
    @Override public void onInterstitialAdVideoStart() { on("videoStart"); }
    @Override public void onInterstitialAdVideoEnd() { on("videoEnd"); }
    /**
     * Video error events keep only the code, so a code of -1 reads "videoError -1".
     */
    @Override public void onInterstitialAdVideoError(String code, String msg) { on("videoError " + code); }
    @Override public void onRewardedVideoAdPlayStart() { on("videoStart"); }
    @Override public void onRewardedVideoAdPlayEnd() { on("videoEnd"); }
    @Override public void onRewardedVideoAdPlayClicked() { on("click"); }
    @Override public void onRewardedVideoAdClosed() { on("close"); }
    @Override public void onRewardedVideoAdPlayFailed(String code, String msg) { on("videoError " + code); }
    @Override public void onReward() { on("reward"); }
    @Override public void onSplashAdShow() { on("show"); }
    @Override public void onSplashAdClicked() { on("click"); }
    @Override public void onSplashAdDismiss() { on("close"); }
    /**
     * Native impressions and clicks use the same show and click words.
     */
    @Override public void onAdImpressed() { on("show"); }
    @Override public void onAdClicked() { on("click"); }
}
