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

    private static VAST.Ad.InLine vast(String title, String companion) {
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(),
            Uri.parse("http://127.0.0.1:9/" + title + ".mp4")), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return parsed[0];
    }

    private static AdData.BidResponse.SeatBid.Bid bid(String id, double price) {
        return AdData.BidResponse.SeatBid.Bid.newBuilder().setId(id).setPrice(price).build();
    }

    @Test
    public void twoOfferRewardedVideoPlaysBothThenShowsTheMultiEndCard() throws Exception {
        init();
        FullScreenJobsTest.Events events = new FullScreenJobsTest.Events();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ActivityShowStrategy(null, null).showRewardVideo(host, null, List.of(vast("first", viewed("first")), vast("second", viewed("second"))),
            List.of(bid("a", 2.0), bid("b", 1.0)), 1L, 2.0, "USD", events);
        RewardVideoPlayActivity screen = Robolectric.buildActivity(RewardVideoPlayActivity.class,
            shadowOf(host).getNextStartedActivity()).setup().get();
        surface(screen.findViewById(R.id.bx_ads_reward_video_view));
        idleFor(1000);
        assertEquals("9s", ((TextView) screen.findViewById(R.id.bx_ads_reward_video_time)).getText().toString());
        idleFor(11000);
        FrameLayout endCard = screen.findViewById(R.id.bx_ads_reward_video_endcard);
        View second = endCard.findViewById(R.id.bx_ads_endcard_multi_second);
        assertEquals("second", ((TextView) second.findViewById(R.id.bx_ads_endcard_multi_title)).getText().toString());
        second.performClick();
        second.performClick();
        Intent landing = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/landing/second", landing.getStringExtra("web_url"));
        screen.findViewById(R.id.bx_ads_reward_video_close).performClick();
        assertEquals(List.of("show", "videoStart", "videoEnd", "click", "reward:true", "close"), events.list);
        // the end card reports its show for both offers and the click of the offer tapped
        until(() -> UiTestSupport.hits("/notice/view/") == 2 && UiTestSupport.hits("/notice/click/second") == 1);
        assertEquals(0, UiTestSupport.hits("/notice/click/first"));
    }

    /** An end-card companion whose show is tracked. */
    private static String viewed(String title) {
        return "<Creative><CompanionAds><Companion><StaticResource><![CDATA[http://127.0.0.1:9/" + title + ".png]]>"
            + "</StaticResource><TrackingEvents><Tracking event=\"creativeView\"><![CDATA["
            + UiTestSupport.server.getBidUrl().replace("/bid", "/notice/view/" + title)
            + "]]></Tracking></TrackingEvents></Companion></CompanionAds></Creative>";
    }

    @Test
    public void singleEndCardIsTheCompanionPageOrTheNativeCard() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String h5 = "<Creative><CompanionAds><Companion width=\"320\" height=\"480\"><HTMLResource>"
            + "<![CDATA[<b>play now</b>]]></HTMLResource></Companion></CompanionAds></Creative>";
        FrameLayout frame = new FrameLayout(activity);
        EndCardHandler page = new EndCardHandler(activity, frame);
        page.setAdData(new MultiCreativeMaterial(activity, List.of(vast("page", h5)), List.of(bid("p", 1))), "r1",
            new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
        page.preBuildEndCard();
        page.show();
        assertNotNull(frame.findViewById(R.id.bx_ads_endcard_webview));

        FrameLayout nativeFrame = new FrameLayout(activity);
        EndCardHandler card = new EndCardHandler(activity, nativeFrame);
        card.setAdData(new MultiCreativeMaterial(activity, List.of(vast("native", "")), List.of(bid("n", 1))), "r2",
            new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
        card.preBuildEndCard();
        card.show();
        assertEquals("native", ((TextView) nativeFrame.findViewById(R.id.bx_ads_endcard_native_title)).getText().toString());
        assertEquals("about native", ((TextView) nativeFrame.findViewById(R.id.bx_ads_endcard_native_desc)).getText().toString());
    }

    @Test
    public void landingPageLoadsShowsErrorRetriesAndBackCloses() throws Exception {
        init();
        Intent intent = new Intent().putExtra("web_url", "http://127.0.0.1:9/landing");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.bx_ads_web_view);
        assertEquals("http://127.0.0.1:9/landing", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("http://127.0.0.1:9/landing"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        View error = page.findViewById(R.id.bx_ads_web_error_parent);
        assertEquals(View.VISIBLE, error.getVisibility());
        page.findViewById(R.id.bx_ads_web_error_retry).performClick();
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
            int n = i;
            BlueXSdk.getInstance().loadSplashAd(context, InternalAdConfig.create("demo_splash", "test"), new BXSplashAdListener() {
                @Override public void onLoadSuccess(BXTemplateAd ad) { ads[n] = ad; }
                @Override public void onError(int code, String message) { events.add("error:" + message); }
                @Override public void onAdShow() { events.add("show"); }
                @Override public void onAdClick() { events.add("click"); }
                @Override public void onAdClose(int reason) { events.add("close:" + reason); }
            });
            until(() -> ads[n] != null || !events.isEmpty());
        }
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ads[0].biddingSuccess(2.0);
        ads[0].showSplashAd(container);
        until(() -> events.contains("show"));
        TextView skip = container.findViewById(R.id.bx_ads_splash_skip);
        idleFor(1000);
        assertTrue(skip.getText().toString(), skip.getText().toString().endsWith("s | Skip"));
        skip.performClick();
        assertEquals(List.of("show", "close:1"), events);

        container.removeAllViews();
        ads[1].biddingSuccess(2.0);
        ads[1].showSplashAd(container);
        until(() -> events.size() == 3);
        idleFor(6000);
        assertEquals(List.of("show", "close:1", "show", "close:2"), events);
    }

    @Test
    public void nativeFeedReportsImpressionAndClickOfItsRegisteredViews() throws Exception {
        Context context = init();
        BXNativeAd[] ad = new BXNativeAd[1];
        BlueXSdk.getInstance().loadFeedNativeAd(context, InternalAdConfig.create("demo_native", "test"), new BXNativeAdListener() {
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
        assertEquals(List.of("show", "click"), events);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertNotNull(landing);
        // every impression and click tracker of the ad is reported
        until(() -> UiTestSupport.hits("/notice/event?slot=demo_native") == 2 && UiTestSupport.hits("/notice/click?slot=demo_native") == 2);
    }
}
