/*
 * Drives AppActivity under Robolectric and checks the events it sends back to the script bridge
 * for ads, analytics, billing and report-once keys. Before each test a fresh local bid server
 * starts, static state left by earlier tests is reset by reflection, and System.out is redirected
 * into a buffer so printed log lines can be asserted. After each test the server stops, the real
 * stdout returns and the ad-unit and analytics system properties are removed. Time moves only when
 * the main looper's shadow clock is advanced, through idle(), script() and start().
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingUpdates;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.max.AdUser;
import com.alsatro.sdk.ads.adapter.max.MaxNetworkAdapter;
import com.applovin.mediation.ads.MaxAdView;
import com.cocos.lib.JsbBridgeWrapper;
import com.elvovia.ad.internal.ad.a_2;
import com.elvovia.ad.internal.ad.r_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The game's jobs, through AppActivity as the launcher starts it and the script drives it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Prefix of the system properties that fill an ad unit; clearSettings removes every property
     * starting with it, so a unit filled in one test is unfilled in the next.
     */
    private static final String UNIT = "applovin.unit.";
    /**
     * Adapter class name that comes first in each unit property's comma-separated value.
     */
    private static final String MAX = MaxNetworkAdapter.class.getName();
    /**
     * Collects everything printed while a test runs; stdout keeps the real stream so clearSettings
     * can put it back.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    /** AppActivity with the app-open unit of GameConfig set. */
    public static class AppOpenActivity extends AppActivity {
        {
            // An instance initializer runs after AppActivity's constructor, so config already
            // exists, and before Robolectric calls onCreate, so the activity starts with this unit
            // set.
            config.appOpen = "APP_OPEN_UNIT";
        }
    }

    /** AppActivity whose attribution key is empty, made at run time. */
    public static class NoAttributionActivity extends AppActivity {
        {
            config.singularKey = new String();
        }
    }

    /**
     * A new server for each test; the app-open test polls its recorded hits.
     */
    private BidServer bidServer;

    /**
     * Resets static state that would otherwise outlive a test in the same class loader, then swaps
     * System.out last so only this test's output lands in out.
     */
    @Before
    public void newEngine() throws Exception {
        // Port 0 lets the system choose a free port.
        bidServer = new BidServer().start(0);
        Field instance = JsbBridgeWrapper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Empties the static map of rewarded-ad instances so no ad object from an earlier test's
        // unit is reused.
        Field rewarded = com.applovin.mediation.ads.MaxRewardedAd.class.getDeclaredField("instances");
        rewarded.setAccessible(true);
        ((java.util.Map<?, ?>) rewarded.get(null)).clear();
        // Autoflush is on, so printed lines are already in out when a test reads it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void clearSettings() {
        bidServer.stop();
        System.setOut(stdout);
        // stringPropertyNames returns a separate set, so properties can be cleared while streaming
        // over it.
        System.getProperties().stringPropertyNames().stream()
                .filter(k -> k.startsWith(UNIT) || k.startsWith("gameanalytics."))
                .forEach(System::clearProperty);
    }

    /**
     * Converts seconds to milliseconds by truncation: idle(2.9) advances 2900 ms and idle(0.2) 200
     * ms, while idle(0) runs only tasks that are already due.
     */
    private static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /**
     * After the event is sent with an empty JSON payload, idle(0) runs the main-looper tasks it
     * posted, so any reply is already queued for received().
     */
    private static void script(String event) {
        JsbBridgeWrapper.getInstance().sendFromScript(event, "{}");
        idle(0);
    }

    /** Events script received since the last call, as "name payload". */
    private static List<String> received() {
        List<String> events = new ArrayList<>();
        for (String[] e : JsbBridgeWrapper.getInstance().received()) {
            events.add(e[0] + " " + e[1]);
        }
        // Clearing the list after copying it means each later call sees only newer events.
        JsbBridgeWrapper.getInstance().received().clear();
        return events;
    }

    private static ActivityController<AppActivity> start() {
        // setup() runs the whole launch sequence; idle(0) then runs the tasks onCreate posted.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        idle(0);
        return app;
    }

    @Test
    public void interstitialWithNoFillAnswersNotReadyAndRetriesItsLoad() throws Exception {
        AppActivity activity = start().get();
        script("Ad.Interstitial.Ready");
        script("Ad.Interstitial.Play");
        assertEquals(Collections.singletonList("Ad.Interstitial.Ready {\"data\":false}"), received());

        // The first retry comes 2 s after the failure; the unit is filled by then, through the SDK.
        System.setProperty(UNIT + "YOUR_INTERSTITIAL_AD_UNIT_ID", MAX + ",demo_interstitial,2");
        idle(2);
        // Polls Ready until it answers true, because the retried load completes outside the main
        // looper.
        AdUser.until(() -> {
            script("Ad.Interstitial.Ready");
            return received().contains("Ad.Interstitial.Ready {\"data\":true}");
        });
        script("Ad.Interstitial.Play");
        AdUser.watchAndClose(activity);
        // Expected order: shown, revenue, hidden, and only then the Play result true.
        assertEquals(Arrays.asList("Ad.Interstitial.Displayed {\"data\":{}}",
                "Analytics.Interstitial.Revenue 0.002",
                "Ad.Interstitial.Hidden {\"data\":{}}",
                "Ad.Interstitial.Play {\"data\":true}"), received());
        // The printed line shows that the same revenue also reached attribution with its network,
        // ad type and unit id.
        assertTrue(out.toString(), out.toString().contains(
                "attribution <- ad revenue AppLovin 0.002 USD network=MaxNetwork adType=INTER adUnitId=YOUR_INTERSTITIAL_AD_UNIT_ID"));
    }

    @Test
    public void rewardedPlaysRewardsAndReloads() throws Exception {
        // Set before start, so the first load at launch already finds the unit.
        System.setProperty(UNIT + "YOUR_REWARDED_AD_UNIT_ID", MAX + ",demo_reward_image,5");
        AppActivity activity = start().get();
        AdUser.until(() -> {
            script("Ad.Rewarded.Ready");
            return received().contains("Ad.Rewarded.Ready {\"data\":true}");
        });
        script("Ad.Rewarded.Play");
        AdUser.watchAndClose(activity);
        assertEquals(Arrays.asList("Ad.Rewarded.Displayed {\"data\":{}}",
                "Analytics.Rewarded.Revenue 0.005",
                "Ad.Rewarded.UserRewarded {\"data\":{}}",
                "Ad.Rewarded.Hidden {\"data\":{}}",
                "Ad.Rewarded.Play {\"data\":true}"), received());

        // With the property removed, the reload finds no fill and Ready turns false again.
        System.clearProperty(UNIT + "YOUR_REWARDED_AD_UNIT_ID");
        script("Ad.Rewarded.Reload");
        script("Ad.Rewarded.Ready");
        assertEquals(Collections.singletonList("Ad.Rewarded.Ready {\"data\":false}"), received());
    }

    @Test
    public void bannersFillTheBottomRowsCentred() throws Exception {
        System.setProperty(UNIT + "YOUR_BANNER1_AD_UNIT_ID", MAX + ",demo_banner,1");
        // A unit whose slot id is missing fails its load.
        System.setProperty(UNIT + "YOUR_BANNER2_AD_UNIT_ID", MAX + ",,1");
        AppActivity activity = start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<MaxAdView> banners = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                banners.add((MaxAdView) content.getChildAt(i));
            }
        }
        // Both banner views are added to the content even though the second unit's load fails.
        assertEquals(2, banners.size());
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // 50 dp converted to pixels; at density 1 this is 50 px.
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        for (int slot = 1; slot <= 2; slot++) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) banners.get(slot - 1).getLayoutParams();
            assertEquals(width, p.width);
            assertEquals(height, p.height);
            assertEquals(0, p.leftMargin);
            // Banners stack upward from the bottom: at density 1 slot 1's top margin is screen.y -
            // 50 and slot 2's is screen.y - 100.
            assertEquals(screen.y - slot * height, p.topMargin);
        }
        // A loaded banner gains one child view; one more second later the failed banner still has
        // none.
        AdUser.until(() -> banners.get(0).getChildCount() == 1);
        idle(1);
        assertEquals(0, banners.get(1).getChildCount());
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesBack() throws Exception {
        System.setProperty(UNIT + "APP_OPEN_UNIT", MAX + ",demo_interstitial,1");
        // As Android does at process start for the provider in the manifest.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<AppOpenActivity> app = Robolectric.buildActivity(AppOpenActivity.class).setup();
        // A win notice on the bid server is the sign that the app-open ad's bid has completed.
        AdUser.until(() -> bidServer.hits().stream().anyMatch(h -> h.contains("/notice/win")));
        idle(1);
        // Discards the events from launch, so the final check sees only those sent after the
        // return.
        received();
        // Sends the app to the background and then brings it back, the transition the process
        // lifecycle provider set up above reports.
        app.pause().stop();
        idle(1);
        app.restart().start().resume();
        AdUser.watchAndClose(app.get());
        assertTrue(received().contains("Ad.AppOpen.Hidden {\"data\":{}}"));
    }

    @Test
    public void emptyAttributionKeyStartsNoAttribution() {
        Robolectric.buildActivity(NoAttributionActivity.class).setup();
        // Passes only if the captured output has no attribution init line.
        assertFalse(out.toString(), out.toString().contains("attribution <- init"));
    }

    @Test
    public void remoteConfigsReachScriptThreeSecondsAfterTheUpdate() {
        System.setProperty("gameanalytics.remote.configs", "{\"AbTest\":\"B\"}");
        start();
        // At 2.9 s nothing from Analytics has reached the script; this received() also drains any
        // other events sent so far.
        idle(2.9);
        assertFalse(received().stream().anyMatch(e -> e.startsWith("Analytics.")));
        // Advancing 0.2 s more crosses the 3 s mark, and the country-code event is expected in
        // this same batch, ahead of both config events.
        idle(0.2);
        assertEquals(Arrays.asList("Ad.Country.Code {\"code\":\"" + java.util.Locale.getDefault().getCountry() + "\"}",
                "Analytics.remoteConfig {\"AbTest\":\"B\"}",
                "Analytics.remoteAbConfig B"), received());
    }

    @Test
    public void purchaseHistoryAndUpdatesReachScript() throws Exception {
        // Set before start, so the purchase-history query made at launch returns these two records
        // in this order.
        BillingUpdates.history(new PurchaseHistoryRecord("{\"productId\":\"gems\"}", ""),
                new PurchaseHistoryRecord("{\"productId\":\"coins\"}", ""));
        start();
        // With no arguments the stored history is cleared, so a later query finds none.
        BillingUpdates.history();
        assertEquals(Arrays.asList("Purchase.Result.PurchaseHistory {\"productId\":\"gems\"}",
                "Purchase.Result.PurchaseHistory {\"productId\":\"coins\"}"), received());

        BillingClient client = GoogleBillingManager.getInstance().getBillingClient();
        // Calls the client's listener directly, as a purchase update from Play would, and an OK
        // result is expected to reach the script as code 0.
        BillingUpdates.deliver(client, new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("{\"productId\":\"gems\"}", "")));
        idle(0);
        assertEquals(Collections.singletonList(
                "Purchase.Result.PurchasesUpdated {\"code\":0,\"purchases\":[{\"productId\":\"gems\"}]}"), received());
    }

    @Test
    public void reportOnceKeysAndFormatConfigLookup() {
        // The checker is built on a started activity as its context.
        DuplicateChecker checker = new DuplicateChecker(start().get());
        assertFalse(checker.isKeyReported("level_1"));
        checker.markKeyAsReported("level_1");
        assertTrue(checker.isKeyReported("level_1"));
        checker.resetKeyReportStatus("level_1");
        assertFalse(checker.isKeyReported("level_1"));

        // The last entry with the key gives the index; the first config with that index is returned.
        com.elvovia.ad.internal.ad.format_config.a_2 three = new com.elvovia.ad.internal.ad.format_config.a_2(3);
        a_2 data = new a_2(null, null, null, null, null, 0, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null,
                new ArrayList<>(Arrays.asList(new r_2("banner", 1), new r_2("banner", 3), new r_2("video", 9))),
                new ArrayList<>(Arrays.asList(new com.elvovia.ad.internal.ad.format_config.a_2(1), three, new com.elvovia.ad.internal.ad.format_config.a_2(3))),
                null, null, null, null, null, null, null, null);
        assertTrue(a_2.a(data, "banner") == three);
        // "native" has no entry at all, and the only "video" entry carries 9, which no config has.
        assertNull(a_2.a(data, "native"));
        assertNull(a_2.a(data, "video"));
    }
}
