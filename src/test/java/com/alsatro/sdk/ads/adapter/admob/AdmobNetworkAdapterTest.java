/*
 * Drives the com.google mediation adapter through AdmobHost the way its host does: created by
 * class name, initialized, then loaded with the host as callback and shown, against a local bid
 * server. Each test gets a fresh activity and adapter from initialize, which clears the
 * initialization events so each event list starts with the load. AdUser helpers poll until an ad
 * is loaded and act out seeing, tapping and closing it. The tests check the exact order of host
 * callbacks and when the win notice reaches the server.
 */
package com.alsatro.sdk.ads.adapter.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.max.AdUser;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * AdmobNetworkAdapter driven as its mediation host drives it (by class name: initialize, load,
 * show), loading through BlueXSdk from the local bid server; the shows run the SDK's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobNetworkAdapterTest {
    private static BidServer server;
    private Activity activity;
    private Adapter adapter;
    /**
     * JUnit builds a new instance for each test, so this host and its events never carry over
     * between tests.
     */
    private final AdmobHost host = new AdmobHost("test");

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BidServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initialize() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = AdmobHost.create();
        host.initialize(adapter, activity);
        // Drops onInitializationSucceeded so the lists asserted below begin with the load's
        // onSuccess.
        host.events.clear();
    }

    @Test
    public void initializeSucceedsAndTheVersionsAreTheSdkVersion() throws Exception {
        // A separate host is needed here because the shared one's init event was cleared.
        AdmobHost init = new AdmobHost("init");
        init.initialize(AdmobHost.create(), activity);
        assertEquals(List.of("onInitializationSucceeded"), init.events);
        // Both version infos print as the SDK version string.
        assertEquals(BlueXSdk.config().getSdkVersion(), adapter.getVersionInfo().toString());
        assertEquals(BlueXSdk.config().getSdkVersion(), adapter.getSDKVersionInfo().toString());
    }

    @Test
    public void bannerLoadsTheSdkViewAndReportsItsEvents() throws Exception {
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, AdmobHost.parameter("demo_banner")), host.load());
        AdUser.until(() -> host.ad != null);
        AdmobBanner banner = (AdmobBanner) host.ad;
        // The banner's view is the loaded ad's template view itself.
        assertEquals(banner.ad.getTemplateView(), banner.getView());
        // For the banner the win notice is awaited right after loading, before any show; the
        // rewarded test awaits it only after showAd.
        assertNotNull("the bid is won at load", server.awaitHit("/notice/win?slot=demo_banner", 3000));
        AdUser.seeTapAndCloseBanner(activity, banner.getView());
        assertEquals(List.of("onSuccess AdmobBanner", "reportAdImpression", "reportAdClicked", "onAdClosed"), host.events);
    }

    @Test
    public void interstitialLoadsWithTheAppAndShowsInTheActivityItIsGiven() throws Exception {
        // The slot can be given as JSON under slot_id instead of a bare id; the load receives the
        // application, and only the show gets the activity.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity.getApplication(), AdmobHost.parameter("{\"slot_id\":\"demo_interstitial\"}")), host.load());
        AdUser.until(() -> host.ad != null);
        assertNotNull(server.awaitHit("/notice/win?slot=demo_interstitial", 3000));
        ((MediationInterstitialAd) host.ad).showAd(activity);
        AdUser.watchAndClose(activity);
        assertEquals(List.of("onSuccess AdmobInteraction", "onAdOpened", "reportAdImpression", "onAdClosed"), host.events);
    }

    @Test
    public void rewardedLoadsShowsRewardsAndCloses() throws Exception {
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, AdmobHost.parameter("demo_reward_image")), host.load());
        AdUser.until(() -> host.ad != null);
        ((MediationRewardedAd) host.ad).showAd(activity);
        assertNotNull("the bid is won at show", server.awaitHit("/notice/win?slot=demo_reward_image", 3000));
        AdUser.watchAndClose(activity);
        assertEquals(List.of("onSuccess AdmobRewardVideo", "onAdOpened", "reportAdImpression", "onVideoStart", "onVideoComplete",
            "onUserEarnedReward", "onAdClosed"), host.events);
    }

    @Test
    public void aLoadWithoutParameterFailsWithMinus3() {
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, AdmobHost.parameter(null)), host.load());
        // Without a parameter the load fails at once with -3, with no waiting: onFailure is the
        // only event and no ad is set.
        assertEquals(-3, host.error.getCode());
        assertTrue(host.events.toString(), host.ad == null && host.events.size() == 1);
    }
}
