/*
 * Tests the landing-page activity, end cards, splash ads and the native feed under Robolectric.
 * Two-offer rewarded videos are built from VAST XML parsed by VastLoader and shown through
 * ActivityShowStrategy, with each video length registered on ShadowMediaPlayer. Single end cards
 * are built directly with EndCardHandler on a bare FrameLayout. Tracking is checked by counting
 * the test server's hits on each notice path. Web view page loads and errors are driven by calling
 * the installed WebViewClient's callbacks by hand.
 */
package com.alsatro.sdk.ui;

import static com.alsatro.sdk.ui.UiTestSupport.idleFor;
import static com.alsatro.sdk.ui.UiTestSupport.init;
import static com.alsatro.sdk.ui.UiTestSupport.surface;
import static com.alsatro.sdk.ui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.ads.ui.RewardVideoPlayActivity;
import com.alsatro.sdk.ads.ui.WebViewActivity;
import com.alsatro.sdk.ads.ui.endcard.EndCardHandler;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.listener.AdLoadListener;
import com.alsatro.sdk.show.ActivityShowStrategy;
import com.alsatro.sdk.vast.VastLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The landing page, end cards, splash and native feed. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * Builds an InLine VAST 3.0 ad whose 5 s linear video links its click-through to a landing
     * path ending in title. Its click tracking goes to the test server's /notice/click/title, and
     * the companion XML is spliced in as a further creative. The return relies on parse calling
     * onInLineLoaded before it returns, and a parse failure throws AssertionError.
     */
    private static VAST.Ad.InLine vast(String title, String companion) {
        // The tracking URL is the server's bid URL with /bid replaced, so the hit reaches the same
        // server the tests count on.
        String xml = "<VAST version=\"3.0\"><Ad id=\"" + title + "\"><InLine><AdTitle>" + title + "</AdTitle>"
            + "<Description>about " + title + "</Description><Impression><![CDATA[http://127.0.0.1:9/imp]]></Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:05</Duration><VideoClicks><ClickThrough>"
            + "<![CDATA[http://127.0.0.1:9/landing/" + title + "]]></ClickThrough><ClickTracking><![CDATA["
            + UiTestSupport.server.getBidUrl().replace("/bid", "/notice/click/" + title) + "]]></ClickTracking></VideoClicks><MediaFiles>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[http://127.0.0.1:9/" + title
            + ".mp4]]></MediaFile></MediaFiles></Linear></Creative>" + companion + "</Creatives></InLine></Ad></VAST>";
        VAST.Ad.InLine[] parsed = new VAST.Ad.InLine[1];
        VastLoader.getInstance().parse(xml, new AdLoadListener() {
            @Override public void onListLoaded(List<VAST.Ad.InLine> list) { }
            @Override public void onFailed(AdError error) { throw new AssertionError(error.getFullMessage()); }
            @Override public void onReady() { }
            @Override public void onInLineLoaded(VAST.Ad.InLine inLine) { parsed[0] = inLine; }
        });
        // MediaInfo(5000, 0) gives the title's mp4 a 5 s duration, matching the Duration element,
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(),
            Uri.parse("http://127.0.0.1:9/" + title + ".mp4")), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return parsed[0];
    }

    /**
     * A bid with only its id and price set.
     */
    private static AdData.BidResponse.SeatBid.Bid bid(String id, double price) {
        return AdData.BidResponse.SeatBid.Bid.newBuilder().setId(id).setPrice(price).build();
    }

    /** Shows the two offers as one rewarded video on its screen with a surface. */
    private static RewardVideoPlayActivity showTwoOffers(FullScreenJobsTest.Events events, VAST.Ad.InLine first, VAST.Ad.InLine second) {
        // The bids pair in order with the offers: first at 2.0 and second at 1.0.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The strategy is built with null arguments and given a null second argument; the host
        // only records the started intent, which the next lines replay.
        new ActivityShowStrategy(null, null).showRewardVideo(host, null, List.of(first, second),
            List.of(bid("a", 2.0), bid("b", 1.0)), 1L, 2.0, "USD", events);
        RewardVideoPlayActivity screen = Robolectric.buildActivity(RewardVideoPlayActivity.class,
            shadowOf(host).getNextStartedActivity()).setup().get();
        surface(screen.findViewById(R.id.bx_ads_reward_video_view));
        return screen;
    }

    /**
     * Two 5 s offers play as one video with a multi end card at the end. Two taps on the second
     * slot open its landing page and report one click. Closing then rewards, and the end card's
     * trackers report a view for each offer and a click for the second only.
     */
    @Test
    public void twoOfferRewardedVideoPlaysBothThenShowsTheMultiEndCard() throws Exception {
        init();
        FullScreenJobsTest.Events events = new FullScreenJobsTest.Events();
        RewardVideoPlayActivity screen = showTwoOffers(events, vast("first", viewed("first")), vast("second", viewed("second")));
        idleFor(1000);
        // 5 s + 5 s = 10 s in all, minus the 1 s idled, gives 9s.
        assertEquals("9s", ((TextView) screen.findViewById(R.id.bx_ads_reward_video_time)).getText().toString());
        // 11 s more brings the clock to 12 s, past the 10 s total, so both videos have ended.
        idleFor(11000);
        FrameLayout endCard = screen.findViewById(R.id.bx_ads_reward_video_endcard);
        View second = endCard.findViewById(R.id.bx_ads_endcard_multi_second);
        assertEquals("second", ((TextView) second.findViewById(R.id.bx_ads_endcard_multi_title)).getText().toString());
        second.performClick();
        second.performClick();
        // The first started activity is the second offer's landing page, from the companion-free
        // VAST click-through.
        Intent landing = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/landing/second", landing.getStringExtra("web_url"));
        screen.findViewById(R.id.bx_ads_reward_video_close).performClick();
        // videoEnd comes once for the pair, and the end card's click comes before the reward.
        assertEquals(List.of("show", "videoStart", "videoEnd", "click", "reward:true", "close"), events.list);
        // the end card reports its show for both offers and the click of the offer tapped
        until(() -> UiTestSupport.hits("/notice/view/") == 2 && UiTestSupport.hits("/notice/click/second") == 1);
        // The first offer was never tapped, so its click tracker has no hits.
        assertEquals(0, UiTestSupport.hits("/notice/click/first"));
    }

    /**
     * The second offer's video fails when its data source is set. After 6 s, past the first
     * offer's 5 s, error is recorded instead of videoEnd, no reward or close follows, and the
     * screen finishes.
     */
    @Test
    public void twoOfferRewardedVideoWhoseSecondVideoFailsReportsTheErrorAndCloses() throws Exception {
        init();
        FullScreenJobsTest.Events events = new FullScreenJobsTest.Events();
        // The broken offer is parsed first, then its exception is registered on the same data
        // source, before the screen starts.
        VAST.Ad.InLine second = vast("broken", "");
        ShadowMediaPlayer.addException(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(),
            Uri.parse("http://127.0.0.1:9/broken.mp4")), new java.io.IOException("unreadable"));
        RewardVideoPlayActivity screen = showTwoOffers(events, vast("first", ""), second);
        idleFor(6000);
        assertEquals(List.of("show", "videoStart", "error"), events.list);
        assertTrue(screen.isFinishing());
    }

    /** An end-card companion whose show is tracked. */
    private static String viewed(String title) {
        // The creativeView tracker points at /notice/view/title on the test server, so end-card
        // shows can be counted per offer.
        return "<Creative><CompanionAds><Companion><StaticResource><![CDATA[http://127.0.0.1:9/" + title + ".png]]>"
            + "</StaticResource><TrackingEvents><Tracking event=\"creativeView\"><![CDATA["
            + UiTestSupport.server.getBidUrl().replace("/bid", "/notice/view/" + title)
            + "]]></Tracking></TrackingEvents></Companion></CompanionAds></Creative>";
    }

    /** An end-card companion with a click-through page and click tracking. */
    private static String companion(String resource, String title) {
        // The resource element is inserted as given, so callers choose an HTMLResource or a
        // StaticResource. The click-through opens landing/title, and click tracking goes to
        // /notice/companion/title.
        return "<Creative><CompanionAds><Companion width=\"320\" height=\"480\">" + resource
            + "<CompanionClickThrough><![CDATA[http://127.0.0.1:9/landing/" + title + "]]></CompanionClickThrough>"
            + "<CompanionClickTracking><![CDATA[" + UiTestSupport.server.getBidUrl().replace("/bid", "/notice/companion/" + title)
            + "]]></CompanionClickTracking></Companion></CompanionAds></Creative>";
    }

    /** Builds and shows the end card of a one-offer ad; its first click is added to clicks. */
    private static FrameLayout endCard(Activity activity, String title, String companion, List<String> clicks) {
        // The handler builds the card into this frame; the frame is returned without being added
        // to the activity's layout.
        FrameLayout frame = new FrameLayout(activity);
        EndCardHandler card = new EndCardHandler(activity, frame);
        // One offer with a single bid of price 1, a map holding the title mapped to false and an
        // empty second map.
        card.setAdData(new MultiCreativeMaterial(activity, List.of(vast(title, companion)), List.of(bid(title, 1))), title,
            new ConcurrentHashMap<>(java.util.Map.of(title, false)), new ConcurrentHashMap<>());
        // The callback appends the title each time it runs, so the caller's list shows which cards
        // reported a click.
        card.setOnEndCardClickCallback(() -> clicks.add(title));
        card.preBuildEndCard();
        card.show();
        return frame;
    }

    @Test
    public void singleEndCardIsTheCompanionPageTheImageOrTheNativeCardAndOpensItsClickThrough() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        FrameLayout page = endCard(activity, "page", companion("<HTMLResource><![CDATA[<b>play now</b>]]></HTMLResource>", "page"), clicks);
        WebView web = page.findViewById(R.id.bx_ads_endcard_webview);
        // The card's page is reported finished by hand before it is tested.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        // an image or script of the page that fails to load leaves the card
        loadError(web, false);
        // A subresource error leaves the web card visible.
        assertEquals(View.VISIBLE, web.getVisibility());
        web.performClick();
        assertEquals("http://127.0.0.1:9/landing/page", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));

        // The image is served from the test server's media path, and the picture is tapped only
        // after a click listener is on it.
        String png = UiTestSupport.server.getBidUrl().replace("/bid", "/media/card.png");
        FrameLayout image = endCard(activity, "image", companion("<StaticResource><![CDATA[" + png + "]]></StaticResource>", "image"), clicks);
        View picture = image.findViewById(R.id.bx_ads_endcard_image);
        until(picture::hasOnClickListeners);
        picture.performClick();
        assertEquals("http://127.0.0.1:9/landing/image", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));

        // An empty companion string gives the native card.
        FrameLayout card = endCard(activity, "native", "", clicks);
        assertEquals("native", ((TextView) card.findViewById(R.id.bx_ads_endcard_native_title)).getText().toString());
        assertEquals("about native", ((TextView) card.findViewById(R.id.bx_ads_endcard_native_desc)).getText().toString());
        card.findViewById(R.id.bx_ads_endcard_native_download).performClick();
        assertEquals("http://127.0.0.1:9/landing/native", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));
        // One click callback per card, in the order the cards were tapped.
        assertEquals(List.of("page", "image", "native"), clicks);
        // the companions report their click tracking
        until(() -> UiTestSupport.hits("/notice/companion/") == 2);
    }

    /** The web view reports a load error of the page itself (mainFrame) or of one of its images or scripts. */
    private static void loadError(WebView web, boolean mainFrame) {
        // Hands the client's onReceivedError a minimal GET request and a host-lookup error; only
        // isForMainFrame differs between calls.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("http://127.0.0.1:9/landing"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void landingPageLoadsShowsErrorRetriesAndBackCloses() throws Exception {
        init();
        Intent intent = new Intent().putExtra("web_url", "http://127.0.0.1:9/landing");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.bx_ads_web_view);
        assertEquals("http://127.0.0.1:9/landing", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = page.findViewById(R.id.bx_ads_web_error_parent);
        // an image or script that fails to load leaves the page
        loadError(web, false);
        assertEquals(View.GONE, error.getVisibility());
        // A main-frame error is what shows the error view.
        loadError(web, true);
        assertEquals(View.VISIBLE, error.getVisibility());
        page.findViewById(R.id.bx_ads_web_error_retry).performClick();
        // The page start is called by hand, as the WebView would report it on reload, since retry
        // alone is not checked here.
        client.onPageStarted(web, "http://127.0.0.1:9/landing", null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bx_ads_web_parent).getVisibility());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashShowsInItsContainerCountsDownAndReportsSkipAndTimeoutCodes() throws Exception {
        Context context = init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        BXTemplateAd[] ads = new BXTemplateAd[2];
        for (int i = 0; i < 2; i++) {
            // n copies i so the listener captures an effectively final index.
            int n = i;
            BlueXSdk.getInstance().loadSplashAd(context, InternalAdConfig.create("demo_splash", "test"), new BXSplashAdListener() {
                @Override public void onLoadSuccess(BXTemplateAd ad) { ads[n] = ad; }
                @Override public void onError(int code, String message) { events.add("error:" + message); }
                @Override public void onAdShow() { events.add("show"); }
                @Override public void onAdClick() { events.add("click"); }
                @Override public void onAdClose(int reason) { events.add("close:" + reason); }
            });
            // An error also ends the wait; it is recorded in events as error:message.
            until(() -> ads[n] != null || !events.isEmpty());
        }
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Each ad is given bidding success at 2.0 before it is shown.
        ads[0].biddingSuccess(2.0);
        ads[0].showSplashAd(container);
        until(() -> events.contains("show"));
        TextView skip = container.findViewById(R.id.bx_ads_splash_skip);
        idleFor(1000);
        assertTrue(skip.getText().toString(), skip.getText().toString().endsWith("s | Skip"));
        skip.performClick();
        assertEquals(List.of("show", "close:1"), events);

        // The container is emptied before it is reused for the second ad.
        container.removeAllViews();
        ads[1].biddingSuccess(2.0);
        ads[1].showSplashAd(container);
        // A third event means the second ad's show has been reported.
        until(() -> events.size() == 3);
        idleFor(6000);
        assertEquals(List.of("show", "close:1", "show", "close:2"), events);
    }

    @Test
    public void nativeFeedReportsImpressionAndClickOfItsRegisteredViews() throws Exception {
        Context context = init();
        BXNativeAd[] ad = new BXNativeAd[1];
        BlueXSdk.getInstance().loadFeedNativeAd(context, InternalAdConfig.create("demo_native", "test"), new BXNativeAdListener() {
            // As in the other loaders, a failure throws AssertionError from the callback.
            @Override public void onSuccess(BXNativeAd loaded) { ad[0] = loaded; }
            @Override public void onFailed(int code, String message) { throw new AssertionError(message); }
        });
        until(() -> ad[0] != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout feed = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setText(ad[0].getNativeResponse().getTitle());
        feed.addView(title);
        activity.setContentView(feed);
        List<String> events = new ArrayList<>();
        ad[0].registerNativeAdInteraction(activity, feed, List.of(title), new BXNativeAd.NativeAdListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClick() { events.add("click"); }
        });
        until(() -> events.contains("show"));
        feed.performClick();
        feed.performClick();
        // The second tap adds no further click callback.
        assertEquals(List.of("show", "click"), events);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertNotNull(landing);
        // every impression and click tracker of the ad is reported
        until(() -> UiTestSupport.hits("/notice/event?slot=demo_native") == 2 && UiTestSupport.hits("/notice/click?slot=demo_native") == 2);
    }
}
