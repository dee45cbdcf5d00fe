/*
 * Drives MaxNetworkAdapter through the MAX listener interfaces, with one BidServer shared by the
 * whole class, and checks the ordered events each ad format reports. Each test gets a fresh
 * activity and an adapter that the @Before step has already initialized, so the recorder holds the
 * init entry first. Tests call events.after("init") to leave that entry out. Loads finish on the
 * SDK's own threads, so each test polls with AdUser.until before asserting. AdUser then plays the
 * user through the shown ad, and the server is asked whether the slot's win notice arrived.
 */
package com.alsatro.sdk.ads.adapter.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MaxNetworkAdapter driven as the MAX host drives it (initialize, load, show), loading through
 * BlueXSdk from the local bid server; the shows run the SDK's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxNetworkAdapterTest {
    /**
     * Started once for the class and stopped after the last test; tests pass awaitHit a notice
     * path and a 3000 ms wait, and treat a null answer as no hit.
     */
    private static BidServer server;
    private Activity activity;
    private MaxNetworkAdapter adapter;
    /**
     * JUnit builds a new test instance for each test, so each test starts with its own empty
     * recorder.
     */
    private final Events events = new Events();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BidServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initialize() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MaxNetworkAdapter(AppLovinSdk.getInstance(activity));
        // The initialization callback only records its status, so the first recorded event reads
        // "init <status>".
        adapter.initialize(null, activity, (status, message) -> events.on("init " + status));
    }

    private static MaxAdapterResponseParameters slot(String id) {
        // The lambda supplies the single abstract method the interface must have for this to
        // compile, and it answers with id; slot(null) gives a unit with no slot id.
        return () -> id;
    }

    @Test
    public void initializeReportsSuccessAndTheSdkVersion() {
        // Exactly one event is expected so far, the INITIALIZED_SUCCESS status from @Before; the
        // adapter's version must match the one from BlueXSdk's config.
        assertEquals(List.of("init " + MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS), events.list);
        assertEquals(BlueXSdk.config().getSdkVersion(), adapter.getSdkVersion());
    }

    @Test
    public void bannerLoadsTheSdkViewAndReportsItsEvents() throws Exception {
        // The recorder is the banner listener too; onAdViewAdLoaded stores the view, and the poll
        // below waits on it.
        adapter.loadAdViewAd(slot("demo_banner"), MaxAdFormat.BANNER, activity, events);
        AdUser.until(() -> events.view != null);
        // MAX must receive the very template view the adapter's bannerAd holds, not a wrapper
        // around it.
        assertSame(adapter.bannerAd.getTemplateView(), events.view);
        assertNotNull("the bid is won at load", server.awaitHit("/notice/win?slot=demo_banner", 3000));
        AdUser.seeTapAndCloseBanner(activity, events.view);
        // After the tap and close the four banner callbacks must come in this order, with nothing
        // else after init.
        assertEquals(List.of("banner loaded", "banner displayed", "banner clicked", "banner hidden"), events.after("init"));
    }

    @Test
    public void interstitialLoadsShowsAndHides() throws Exception {
        adapter.loadInterstitialAd(slot("demo_interstitial"), activity, events);
        AdUser.until(() -> events.list.contains("interstitial loaded"));
        assertNotNull(server.awaitHit("/notice/win?slot=demo_interstitial", 3000));
        // Show reuses the load's slot parameters; watchAndClose then finds whichever screen the
        // show opened.
        adapter.showInterstitialAd(slot("demo_interstitial"), activity, events);
        AdUser.watchAndClose(activity);
        // No clicked event is expected, since watchAndClose only waits and closes.
        assertEquals(List.of("interstitial loaded", "interstitial displayed", "interstitial hidden"), events.after("init"));
    }

    @Test
    public void rewardedLoadsShowsRewardsAndHides() throws Exception {
        adapter.loadRewardedAd(slot("demo_reward_image"), activity, events);
        AdUser.until(() -> events.list.contains("rewarded loaded"));
        adapter.showRewardedAd(slot("demo_reward_image"), activity, events);
        assertNotNull("the bid is won at show", server.awaitHit("/notice/win?slot=demo_reward_image", 3000));
        AdUser.watchAndClose(activity);
        // The reward reaches MAX with amount 0, between displayed and hidden.
        assertEquals(List.of("rewarded loaded", "rewarded displayed", "rewarded reward 0", "rewarded hidden"), events.after("init"));
    }

    @Test
    public void aUnitWithoutSlotIdFailsItsLoad() throws Exception {
        // A null slot id must fail the load through the listener with NO_FILL, and the adapter
        // must keep no interstitial.
        adapter.loadInterstitialAd(slot(null), activity, events);
        AdUser.until(() -> events.error != null);
        assertEquals(BxErrorCode.NO_FILL.getCode(), events.error.getCode());
        assertNull(adapter.interstitialAd);
    }

    /** Records what the adapter tells MAX, for every format. */
    static final class Events implements MaxAdViewAdapterListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        /**
         * Synchronized because callbacks may come from SDK threads while the test thread polls and
         * reads the list.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        /**
         * Both fields are volatile so the polling test thread sees values set from callback
         * threads.
         */
        volatile View view;
        volatile MaxAdapterError error;

        void on(String event) {
            list.add(event);
        }

        List<String> after(String first) {
            // Returns the events after the first one that starts with first: for ["init X", "a",
            // "b"] and "init" it gives ["a", "b"]. Throws NoSuchElementException when no event
            // starts with first.
            return list.subList(list.indexOf(list.stream().filter(e -> e.startsWith(first)).findFirst().get()) + 1, list.size());
        }

        @Override public void onAdViewAdLoaded(View adView) { view = adView; on("banner loaded"); }
        /**
         * A load failure in any format stores the error that aUnitWithoutSlotIdFailsItsLoad polls
         * for; display failures only add an event.
         */
        @Override public void onAdViewAdLoadFailed(MaxAdapterError e) { error = e; on("banner failed " + e.getCode()); }
        @Override public void onAdViewAdDisplayed() { on("banner displayed"); }
        @Override public void onAdViewAdClicked() { on("banner clicked"); }
        @Override public void onAdViewAdHidden() { on("banner hidden"); }

        @Override public void onInterstitialAdLoaded() { on("interstitial loaded"); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError e) { error = e; on("interstitial failed " + e.getCode()); }
        @Override public void onInterstitialAdDisplayed() { on("interstitial displayed"); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError e) { on("interstitial display failed " + e.getCode()); }
        @Override public void onInterstitialAdClicked() { on("interstitial clicked"); }
        @Override public void onInterstitialAdHidden() { on("interstitial hidden"); }

        @Override public void onRewardedAdLoaded() { on("rewarded loaded"); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError e) { error = e; on("rewarded failed " + e.getCode()); }
        @Override public void onRewardedAdDisplayed() { on("rewarded displayed"); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError e) { on("rewarded display failed " + e.getCode()); }
        @Override public void onRewardedAdClicked() { on("rewarded clicked"); }
        @Override public void onRewardedAdHidden() { on("rewarded hidden"); }
        /**
         * Only the reward amount goes into the event text, so the rewarded test reads "rewarded
         * reward 0".
         */
        @Override public void onUserRewarded(MaxReward reward) { on("rewarded reward " + reward.getAmount()); }
    }
}
