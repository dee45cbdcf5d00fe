package com.alsatro.sdk.ads.adapter.tradplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the TradPlus host for the tests and the example: creates an adapter by class name, gives it
 * its listeners and records (and prints) every callback it gets back.
 */
public class TPHost implements TPBaseAdapter.OnC2STokenListener, TPLoadAdapterListener, TPShowAdapterListener {
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final TPBaseAdapter adapter;
    public Map<String, Object> bid;
    public TPBaseAd loaded;
    public TPError error;
    public String bidFailCode;

    public TPHost(String adapterClass) throws Exception {
        adapter = (TPBaseAdapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        adapter.setLoadAdapterListener(this);
        adapter.setShowListener(this);
    }

    public static Map<String, String> placement(String placementId) {
        Map<String, String> serverExtras = new HashMap<>();
        if (placementId != null) {
            serverExtras.put("placementId", placementId);
        }
        return serverExtras;
    }

    /** Client-side bidding: asks the adapter for a bid and waits for its answer. */
    public TPHost bid(Context context, String placementId) throws InterruptedException {
        adapter.getC2SBidding(context, new HashMap<>(), placement(placementId), this);
        await(this::answered);
        // the host runs its auction before it has the winner load
        Thread.sleep(50);
        return this;
    }

    /** The won bid: the host settles the price and has the adapter load (the waterfall loads the same way). */
    public TPHost load(Context context, String placementId) throws InterruptedException {
        if (bid != null) {
            adapter.setC2sprice(((Number) bid.get("ecpm")).doubleValue());
        }
        int before = events.size();
        adapter.loadCustomAd(context, new HashMap<>(), placement(placementId));
        await(() -> events.size() > before);
        return this;
    }

    /** Shows the loaded ad as the host does: full-screen in its activity, splash in a container, views in a layout. */
    public View show(Activity activity) {
        GlobalTradPlus.getInstance().setActivity(activity);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens opened before this show (landing pages of earlier clicks) are not this ad's
        }
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View view = container;
        if (adapter instanceof TPSplashAdapter) {
            ((TPSplashAdapter) adapter).setAdContainerView(container);
            ((TPSplashAdapter) adapter).showAd();
        } else if (adapter instanceof TPInterstitialAdapter) {
            ((TPInterstitialAdapter) adapter).showAd();
        } else if (adapter instanceof TPRewardAdapter) {
            ((TPRewardAdapter) adapter).showAd();
        } else if (loaded instanceof TPNativeAd) {
            TextView title = new TextView(activity);
            title.setText(String.valueOf(((TPNativeAd) loaded).getTPNativeView()));
            container.addView(title);
            ArrayList<View> clickViews = new ArrayList<>();
            clickViews.add(title);
            loaded.registerClickView(container, clickViews);
        } else if (loaded != null && loaded.getRenderView() != null) {
            view = loaded.getRenderView();
            container.addView(view);
        }
        System.out.println("[" + adapter.getClass().getSimpleName() + "] shown by the host in " + activity.getClass().getSimpleName());
        return view;
    }

    /**
     * Plays the system, the web engine and the user on what the shown ad put on screen (the SDK's own
     * screen or dialog, else the host's activity): the page finishes loading and its script confirms
     * the exposure through the page's BlueXSDK bridge, the user taps the ad,
     * waits out its countdown and taps its close button if the ad is still open.
     */
    public void play(Activity activity, View shown) throws Exception {
        idle(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        Intent started = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (started != null) {
            root = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                    started).setup().get().getWindow().getDecorView();
        } else if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        WebView page = find(root, WebView.class, false);
        if (page != null) {
            shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
            Object bridge = shadowOf(page).getJavascriptInterface("BlueXSDK");
            if (bridge != null) {
                bridge.getClass().getMethod("onExposure").invoke(bridge);
            }
            idle(Duration.ofSeconds(1));
        }
        View target = page != null ? page : shown;
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        target.performClick();
        idle(Duration.ofSeconds(40));
        View close = page == null || events.contains("onAdClosed") ? null : find(root, View.class, true);
        if (close != null) {
            close.performClick();
            idle(Duration.ofSeconds(1));
        }
    }

    private static <T extends View> T find(View view, Class<T> type, boolean clickable) {
        if (type.isInstance(view) && (!clickable || (view.isShown() && view.hasOnClickListeners()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, clickable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void on(String event) {
        events.add(event);
        System.out.println("[" + adapter.getClass().getSimpleName() + "] " + event);
    }

    /** Runs the main looper and its clock until the condition holds (the SDK loads on its own threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean answered() {
        return !events.isEmpty();
    }

    @Override
    public void onC2SBiddingResult(Map<String, Object> result) {
        bid = result;
        on("onC2SBiddingResult " + result);
    }

    @Override
    public void onC2SBiddingFailed(String code, String msg) {
        bidFailCode = code;
        on("onC2SBiddingFailed " + code + " " + msg);
    }

    @Override
    public void loadAdapterLoaded(TPBaseAd ad) {
        loaded = ad;
        if (ad != null) {
            ad.setShowListener(this);
        }
        on("loadAdapterLoaded " + (ad == null ? null : ad.getClass().getSimpleName()));
    }

    @Override
    public void loadAdapterLoadFailed(TPError tpError) {
        error = tpError;
        on("loadAdapterLoadFailed " + tpError);
    }

    @Override
    public void onAdShown() {
        on("onAdShown");
    }

    @Override
    public void onAdClicked() {
        on("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        on("onAdClosed");
    }

    @Override
    public void onAdVideoStart() {
        on("onAdVideoStart");
    }

    @Override
    public void onAdVideoEnd() {
        on("onAdVideoEnd");
    }

    @Override
    public void onAdVideoError(TPError tpError) {
        error = tpError;
        on("onAdVideoError " + tpError);
    }

    @Override
    public void onReward() {
        on("onReward");
    }
}
