/*
 * Drives interstitials and rewarded ads end to end under Robolectric. Each test loads an ad
 * through the BlueXSdk singleton, or builds one with ActivityShowStrategy, and shows it from a
 * plain host activity. It then either builds the screen named by the host's next started intent or
 * takes the latest dialog. Time is advanced with idleFor, so countdowns, close and skip buttons
 * and playback can be asserted at set points. Every test records callbacks in an Events list whose
 * exact contents are checked. Helpers supply device signals by hand: a finished page load, a
 * window focus change and a video surface.
 */
package com.alsatro.sdk.ui;

import static com.alsatro.sdk.ui.UiTestSupport.idleFor;
import static com.alsatro.sdk.ui.UiTestSupport.init;
import static com.alsatro.sdk.ui.UiTestSupport.playable;
import static com.alsatro.sdk.ui.UiTestSupport.surface;
import static com.alsatro.sdk.ui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.ui.RewardImgPlayActivity;
import com.alsatro.sdk.ads.ui.RewardVideoPlayActivity;
import com.alsatro.sdk.ads.ui.WebViewActivity;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.show.ActivityShowStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Interstitials and rewarded ads from a load through BlueXSdk to their screens. */
@RunWith(RobolectricTestRunner.class)
// the two-offer image handler's clock is the looper's, so the time a user is away passes in an instant
@Config(instrumentedPackages = "com.alsatro.sdk.ads.ui.creative.image.MultiImgCreativeHandler")
public class FullScreenJobsTest {

    /** Records a full-screen ad's events. */
    public static final class Events implements BXTemplateAd.RewardAdListener, BXTemplateAd.InteractionAdListener {
        /**
         * Entries are appended in callback order, and tests compare the whole list, so an extra,
         * missing or repeated callback fails the assertion.
         */
        final List<String> list = new ArrayList<>();

        @Override public void onAdShow() { list.add("show"); }
        @Override public void onAdClick() { list.add("click"); }
        @Override public void onAdVideoStart() { list.add("videoStart"); }
        @Override public void onAdVideoEnd() { list.add("videoEnd"); }
        @Override public void onVideoError() { list.add("error"); }
        @Override public void onAdClose() { list.add("close"); }
        /**
         * The verified flag is part of the entry, so reward:true shows the reward was reported as
         * verified; the extra bundle is not recorded.
         */
        @Override public void onRewardArrived(boolean verified, Bundle extra) { list.add("reward:" + verified); }
    }

    /**
     * Loads a rewarded ad for the slot and returns it once it has rendered; a load or render
     * failure throws AssertionError from inside the callback. A one-element array carries the ad
     * out of the anonymous listener, because a captured local must be effectively final.
     */
    private static BXTemplateAd loadReward(Context context, String slot) throws Exception {
        BXTemplateAd[] ad = new BXTemplateAd[1];
        BlueXSdk.getInstance().loadRewardVideoAd(context, InternalAdConfig.create(slot, "test"), new BXRewardAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd loaded) { }
            @Override public void onLoadFailed(int code, String message) { throw new AssertionError(message); }
            // Only render success hands back the ad; load success is ignored, so callers always
            // get an ad that has rendered.
            @Override public void onRenderSuccess(BXTemplateAd rendered) { ad[0] = rendered; }
            @Override public void onRenderFail(int code, String message) { throw new AssertionError(message); }
        });
        // an ad from the cache renders 100 ms after its load
        idleFor(200);
        // Waits further in case the render callback arrives later than the 200 ms already idled.
        until(() -> ad[0] != null);
        return ad[0];
    }

    /** Shows demo_reward's video, durationMs long, on its screen with a surface. */
    private static RewardVideoPlayActivity showRewardVideo(Context context, int durationMs, Events events) throws Exception {
        // The ad is loaded first, and playable is then called for the same slot with durationMs
        // before the show.
        BXTemplateAd ad = loadReward(context, "demo_reward");
        playable(context, "demo_reward", durationMs);
        // The listener is set before the show call, so the show event itself is recorded.
        ad.setRewardAdListener(events);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the host only records the started intent, so the next lines replay
        // that intent to create and set up RewardVideoPlayActivity by hand.
        ad.showRewardVideoAd(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        RewardVideoPlayActivity screen = Robolectric.buildActivity(RewardVideoPlayActivity.class, intent).setup().get();
        // The video view is given a surface after setup; the callers idle after this before they
        // expect videoStart.
        surface(screen.findViewById(R.id.bx_ads_reward_video_view));
        return screen;
    }

    /**
     * A 15 s video checked at 1 s and again past its end. Close is hidden during playback and
     * shown after it, next to a one-view end card, and closing reports reward:true before close
     * and finishes the screen.
     */
    @Test
    public void rewardedVideoPlaysToItsEndCardAndRewardsOnClose() throws Exception {
        Context context = init();
        Events events = new Events();
        RewardVideoPlayActivity screen = showRewardVideo(context, 15000, events);
        idleFor(1000);
        assertEquals(List.of("show", "videoStart"), events.list);
        // 15 s of video minus the 1 s idled gives the 14s shown.
        assertEquals("14s", ((android.widget.TextView) screen.findViewById(R.id.bx_ads_reward_video_time)).getText().toString());
        View close = screen.findViewById(R.id.bx_ads_reward_video_close);
        assertEquals(View.GONE, close.getVisibility());
        // back does not leave a rewarded video
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // 15 s more idling covers the remaining 14 s, so playback has ended and videoEnd is
        // recorded.
        idleFor(15000);
        assertEquals(List.of("show", "videoStart", "videoEnd"), events.list);
        assertEquals(View.VISIBLE, close.getVisibility());
        FrameLayout endCard = screen.findViewById(R.id.bx_ads_reward_video_endcard);
        // The end card frame holds exactly one view once playback has ended.
        assertEquals(1, endCard.getChildCount());
        close.performClick();
        assertEquals(List.of("show", "videoStart", "videoEnd", "reward:true", "close"), events.list);
        assertTrue(screen.isFinishing());
        // the sound is on: the VAST unmute trackers fire
        until(() -> UiTestSupport.server.hits().stream().anyMatch(h -> h.startsWith("/notice/vast?slot=demo_reward&") && h.endsWith("event=unmute")));
    }

    /**
     * A 45 s video with a 30 s countdown cap. Closing at 31 s still rewards, and the following 20
     * s takes the clock to 51 s, past the video's 45 s. Yet no videoEnd is recorded, so closing
     * stopped playback.
     */
    @Test
    public void closingAVideoPastItsCountdownStopsIt() throws Exception {
        Context context = init();
        Events events = new Events();
        RewardVideoPlayActivity screen = showRewardVideo(context, 45000, events);
        // the countdown is capped at 30 s: the user closes while the video still plays
        idleFor(31000);
        screen.findViewById(R.id.bx_ads_reward_video_close).performClick();
        idleFor(20000);
        assertEquals(List.of("show", "videoStart", "reward:true", "close"), events.list);
    }

    /**
     * Same contract as loadReward for interstitials, except that there is no fixed idle before
     * waiting on the render callback.
     */
    private static BXTemplateAd loadInterstitial(Context context, String slot) throws Exception {
        BXTemplateAd[] ad = new BXTemplateAd[1];
        BlueXSdk.getInstance().loadInteractionAd(context, InternalAdConfig.create(slot, "test"), new BXInteractionAdListener() {
            @Override public void onLoadSuccess(BXTemplateAd loaded) { }
            @Override public void onLoadFailed(int code, String message) { throw new AssertionError(message); }
            @Override public void onRenderSuccess(BXTemplateAd rendered) { ad[0] = rendered; }
            @Override public void onRenderFailed(int code, String message) { throw new AssertionError(message); }
        });
        until(() -> ad[0] != null);
        return ad[0];
    }

    /** The window regains focus, as when the user comes back from a landing page. */
    private static void focus(View view) throws Exception {
        // dispatchOnWindowFocusChange is not public, so it is found by reflection and made
        // accessible before it is invoked on the view's tree observer with true.
        java.lang.reflect.Method m = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnWindowFocusChange", boolean.class);
        m.setAccessible(true);
        m.invoke(view.getViewTreeObserver(), true);
    }

    /** The page of an image creative finishes loading, as the WebView reports on a device. */
    private static void pageFinished(WebView web) {
        // The test calls the installed client's onPageFinished itself, with an empty URL, because
        // Robolectric's WebView does not load pages.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
    }

    /**
     * The interstitial image shows in a dialog rather than an activity. show and videoStart are
     * recorded once its page is reported finished, and close appears after the countdown. Closing
     * right after the ad's link opened a landing page reports close with no reward and dismisses
     * the dialog.
     */
    @Test
    public void interstitialImageDialogCountsDownThenClosesWithoutReward() throws Exception {
        Context context = init();
        BXTemplateAd ad = loadInterstitial(context, "demo_interstitial");
        Events events = new Events();
        ad.setInteractionAdListener(events);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showInteractionAd(host);
        // Gives the show 100 ms to put up its dialog before the latest dialog is looked up.
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.bx_ads_reward_img_web);
        pageFinished(web);
        assertEquals(List.of("show", "videoStart"), events.list);
        View close = dialog.findViewById(R.id.bx_ads_reward_img_close);
        assertEquals(View.GONE, close.getVisibility());
        // 16 s of idling passes the image countdown, so close becomes visible.
        idleFor(16000);
        assertEquals(View.VISIBLE, close.getVisibility());
        // the user taps the ad's link and closes the ad at once
        web.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/landing");
        // The landing page is started from the host as WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        close.performClick();
        // Lets the close callbacks run before the checks.
        idleFor(200);
        // The list is the failure message, so a failing run shows what was recorded; here only the
        // presence of close is checked, not the order.
        assertTrue(events.list.toString(), events.list.contains("close"));
        assertFalse(events.list.toString(), events.list.stream().anyMatch(e -> e.startsWith("reward")));
        assertFalse(dialog.isShowing());
    }

    /**
     * The interstitial video also shows in a dialog. A tap on the video opens the landing page and
     * reports one click, and playback goes on after focus returns. Skip appears later and goes to
     * a one-view end card, and close reports close without videoEnd or reward and dismisses the
     * dialog.
     */
    @Test
    public void interstitialVideoDialogSkipsToItsEndCardOpensTheLandingAndCloses() throws Exception {
        Context context = init();
        BXTemplateAd ad = loadInterstitial(context, "demo_interstitial_video");
        playable(context, "demo_interstitial_video", 15000);
        Events events = new Events();
        ad.setInteractionAdListener(events);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showInteractionAd(host);
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's video view needs a surface before playback can start.
        surface(dialog.findViewById(R.id.bx_ads_reward_video_view));
        idleFor(1000);
        assertEquals(List.of("show", "videoStart"), events.list);

        // a tap on the video opens its landing page and reports one click
        dialog.findViewById(R.id.bx_ads_reward_video_view).performClick();
        // The landing intent carries the page in its web_url extra.
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("web_url").contains("/landing?"));
        assertEquals(List.of("show", "videoStart", "click"), events.list);
        // playback waits while the landing page is up and goes on when the ad has focus again
        idleFor(200);
        // Focus is given back through the video view's tree observer, as when the user returns
        // from the landing page.
        focus(dialog.findViewById(R.id.bx_ads_reward_video_view));

        View skip = dialog.findViewById(R.id.bx_ads_reward_video_skip);
        assertEquals(View.GONE, skip.getVisibility());
        // Skip stays hidden until 6 s more idling has passed.
        idleFor(6000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        FrameLayout endCard = dialog.findViewById(R.id.bx_ads_reward_video_endcard);
        assertEquals(1, endCard.getChildCount());
        View close = dialog.findViewById(R.id.bx_ads_reward_video_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Skipping jumps to the end card, so no videoEnd is recorded for this ad.
        assertEquals(List.of("show", "videoStart", "click", "close"), events.list);
        assertFalse(dialog.isShowing());
    }

    /**
     * A rewarded image on RewardImgPlayActivity: events start once its page is reported finished,
     * and back is consumed. After 16 s close is visible, and closing reports videoEnd, reward:true
     * and close in that order and finishes the screen.
     */
    @Test
    public void rewardedImagePlayerRewardsAfterItsCountdown() throws Exception {
        Context context = init();
        BXTemplateAd ad = loadReward(context, "demo_reward_image");
        Events events = new Events();
        ad.setRewardAdListener(events);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showRewardVideoAd(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        RewardImgPlayActivity screen = Robolectric.buildActivity(RewardImgPlayActivity.class, intent).setup().get();
        // show and videoStart are checked right after the page is reported finished.
        pageFinished(screen.findViewById(R.id.bx_ads_reward_img_web));
        assertEquals(List.of("show", "videoStart"), events.list);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        View close = screen.findViewById(R.id.bx_ads_reward_img_close);
        idleFor(16000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(List.of("show", "videoStart", "videoEnd", "reward:true", "close"), events.list);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoOfferRewardedImageDoesNotCountTheTimeTheUserIsAway() throws Exception {
        // Only UiTestSupport's setup is needed here; the ad is built directly, not loaded.
        init();
        Events events = new Events();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds a two-offer rewarded image straight through ActivityShowStrategy, with two HTML
        // snippets, two default bids, price 2.0 and USD.
        new ActivityShowStrategy(null, null).showRewardImage(host, List.of("<b>one</b>", "<b>two</b>"),
            java.util.Collections.nCopies(2, AdData.BidResponse.SeatBid.Bid.getDefaultInstance()), 2.0, "USD", events);
        // The ActivityController is kept, so the test can pause and resume the screen.
        ActivityController<RewardImgPlayActivity> screen = Robolectric.buildActivity(RewardImgPlayActivity.class,
            shadowOf(host).getNextStartedActivity()).setup();
        pageFinished(screen.get().findViewById(R.id.bx_ads_reward_img_web));
        // 2 s into the first offer.
        idleFor(2000);
        // the user leaves during the first offer and comes back 20 s later: both offers still have their time
        screen.pause();
        idleFor(20000);
        screen.resume();
        // Counted time so far is 2 s + 1 s = 3 s, so both offers are still running. Had the 20 s
        // away been counted, the videoEnd checked for below would already be in the list.
        idleFor(1000);
        assertEquals(List.of("show", "videoStart"), events.list);
        // 8 s more brings the counted time to 11 s, and by then videoEnd is recorded for the pair.
        idleFor(8000);
        assertEquals(List.of("show", "videoStart", "videoEnd"), events.list);
    }
}
