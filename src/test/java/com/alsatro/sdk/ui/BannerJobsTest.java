/*
 * Loads banners through BlueXSdk after UiTestSupport.init, attaches the template view inside an
 * activity, drives it with touches and clicks, and checks both the Banner listener's events and
 * the notices the UiTestSupport server received. Banner records the load outcome and the shown
 * ad's events, and loadAndShow is the load-and-attach path shared by the first two tests. The
 * video test follows the same path by hand but supplies a surface before waiting for the show. The
 * last test uses AdDisplayCallbackRegistry directly, with no load.
 */
package com.alsatro.sdk.ui;

import static com.alsatro.sdk.ui.UiTestSupport.hits;
import static com.alsatro.sdk.ui.UiTestSupport.idleFor;
import static com.alsatro.sdk.ui.UiTestSupport.init;
import static com.alsatro.sdk.ui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bridge.javascript.JavaScriptBridge;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callback.AdDisplayCallbackRegistry;
import com.alsatro.sdk.callback.ExposureCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Banners from a load through BlueXSdk to the screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest {

    /** Records the load outcome and the shown ad's events. */
    static final class Banner implements BXBannerAdListener, BXTemplateAd.AdListener {
        /**
         * Set only on success; loadAndShow waits until either this is set or a failure event is
         * recorded.
         */
        BXTemplateAd ad;
        final List<String> events = new ArrayList<>();

        /**
         * Registers itself as the template listener, so show, click and close land in the same
         * events list as a load failure.
         */
        @Override public void onSuccess(BXTemplateAd ad) { this.ad = ad; ad.setTemplateAdListener(this); }
        /**
         * A failed load leaves ad null, so the caller's getTemplateView call then throws a
         * NullPointerException.
         */
        @Override public void onFailed(int code, String message) { events.add("failed:" + message); }
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdClose() { events.add("close"); }
    }

    private static Banner loadAndShow(String slot) throws Exception {
        Context context = init();
        Banner banner = new Banner();
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.create(slot, "test"), banner);
        until(() -> banner.ad != null || !banner.events.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(banner.ad.getTemplateView());
        // The show is awaited only after the view is attached to the activity's content.
        until(() -> banner.events.contains("show"));
        return banner;
    }

    /**
     * Sends a down and an up at the same instant at (5, 5), so the view's own touch handling sees
     * a tap that performClick would bypass.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void htmlBannerReportsShowClickAndCloseOnceAndConfirmsExposureThroughTheBridge() throws Exception {
        Banner banner = loadAndShow("demo_banner");
        View view = banner.ad.getTemplateView();
        WebView web = view.findViewById(R.id.bx_ads_banner_web);
        tap(web);
        tap(web);
        view.findViewById(R.id.bx_ads_banner_close).performClick();
        // Two taps and one close must still give exactly one click and one close.
        assertEquals(List.of("show", "click", "close"), banner.events);
        // After the close, the test waits until the server has received at least one bill notice.
        until(() -> hits("/notice/bill") > 0);

        // the creative confirms its exposure once through window.BlueXSDK; no timeout follows
        JavaScriptBridge bridge = new JavaScriptBridge(web);
        assertTrue(bridge.onExposure());
        assertFalse(bridge.onExposure());
        // 6000 of main-looper time passes, and the events must stay unchanged.
        idleFor(6000);
        assertEquals(List.of("show", "click", "close"), banner.events);
    }

    @Test
    public void bannerFillsTheScreenWidthCarriesTheOmScriptAndOpensItsLinkAsTheBidSays() throws Exception {
        Banner banner = loadAndShow("demo_banner_browser");
        View view = banner.ad.getTemplateView();
        android.util.DisplayMetrics screen = android.content.res.Resources.getSystem().getDisplayMetrics();
        // The expected height is ceil(width / screen width * screen height), with width equal to
        // the screen width minus 40. On a 480x800 screen, width is 440, and 440 / 480 * 800 =
        // 733.33, so the height is 734.
        int width = screen.widthPixels - 40;
        assertEquals((int) Math.ceil((float) width / screen.widthPixels * screen.heightPixels),
            view.findViewById(R.id.bx_ads_banner_parent).getLayoutParams().height);
        WebView web = view.findViewById(R.id.bx_ads_banner_web);
        // Waits until the WebView has been given its HTML through loadDataWithBaseURL, then checks
        // that HTML for the inline script tag.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<script type=\"text/javascript\">// Stand-in"));
        tap(web);
        // After a tap, the client's shouldOverrideUrlLoading is handed a link. The started intent
        // must be ACTION_VIEW with no component, so it is not aimed at any particular activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/landing");
        android.content.Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
        assertEquals(null, opened.getComponent());
    }

    @Test
    public void videoBannerPlaysInItsViewAndReportsShowClickAndCloseOnce() throws Exception {
        Context context = init();
        UiTestSupport.playable(context, "demo_banner_video", 15000);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each MediaPlayer shadow as it is created, so the first player's state can be
        // checked at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Banner banner = new Banner();
        BlueXSdk.getInstance().loadBannerAd(context, InternalAdConfig.create("demo_banner_video", "test"), banner);
        until(() -> banner.ad != null || !banner.events.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View view = banner.ad.getTemplateView();
        container.addView(view);
        idleFor(100);
        // The show is awaited only after the video view has been given a surface, following a 100
        // idle once attached.
        UiTestSupport.surface(view.findViewById(R.id.bx_ads_banner_video_view));
        until(() -> banner.events.contains("show"));
        View video = view.findViewById(R.id.bx_ads_banner_video_parent);
        video.performClick();
        // The second click and the close must still yield one click and one close.
        video.performClick();
        view.findViewById(R.id.bx_ads_banner_video_close).performClick();
        assertEquals(List.of("show", "click", "close"), banner.events);
        // billed at the bid's price, with no win notice from a caller
        until(() -> hits("/notice/bill?slot=demo_banner_video&") > 0);
        // The bill for this slot must end with "&price=1.50".
        assertTrue(UiTestSupport.server.hits().stream().anyMatch(h -> h.startsWith("/notice/bill?slot=demo_banner_video&") && h.endsWith("&price=1.50")));
        // detached and attached again, the view gets a new surface and the first player is released
        UiTestSupport.surface(view.findViewById(R.id.bx_ads_banner_video_view));
        // Index 0 is the first player created, which must now be in the END state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * Builds a callback that records the given name followed by "exposed" or "timeout".
     */
    private static ExposureCallback exposure(List<String> events, String name) {
        return new ExposureCallback() {
            @Override public void onExposed() { events.add(name + " exposed"); }
            @Override public void onTimeout() { events.add(name + " timeout"); }
        };
    }

    @Test
    public void aSecondExposureRegistrationUnderTheSameResponseKeepsItsOwnTimeout() {
        List<String> events = new ArrayList<>();
        AdDisplayCallbackRegistry registry = AdDisplayCallbackRegistry.getInstance();
        registry.register("response-1", exposure(events, "first"));
        idleFor(3000);
        // Registers a second callback under the same key 3000 after the first, then lets another
        // 3000 pass.
        registry.register("response-1", exposure(events, "second"));
        idleFor(3000);
        // The trigger must find a registration. Only the second callback may fire, and neither may
        // have recorded a timeout after 6000 in total.
        assertTrue(registry.trigger("response-1"));
        idleFor(10);
        assertEquals(List.of("second exposed"), events);
    }
}
