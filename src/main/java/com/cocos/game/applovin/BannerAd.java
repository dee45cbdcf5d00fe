/*
 * Creates one AppLovin MAX banner view and sizes and places it from a 1-based position and a scale
 * factor. It adds the view on top of the activity's content view and starts loading. Script is
 * told only when the banner is displayed ("Ad.Banner.Displayed"), and revenue goes to the supplied
 * Ad listener.
 */
package com.cocos.game.applovin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;
import com.cocos.lib.JsbBridgeWrapper;

public class BannerAd implements MaxAdViewAdListener {
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private JsbBridgeWrapper adaptee = JsbBridgeWrapper.getInstance();

    private MaxAdView adView;

    public static boolean isPad(Context context) {
        // smallestScreenWidthDp is the shorter screen side in dp, so a device counts as a tablet
        // in both orientations once that side reaches 600 dp.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public BannerAd(AppActivity activity, Ad ad, String id, String name, int position, double scale) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each entry is {column, row} for positions 1 to 4. Negative rows count up from the bottom
        // after the wrap below. Portrait order is bottom, one banner above the bottom, top, one
        // banner below the top. Landscape order is bottom-left, bottom-right, top-left, top-right.
        int[][][] anchors = {
                {
                        {0, -1},
                        {0, -2},
                        {0, 0},
                        {0, 1},
                },
                // 横屏
                {
                        {0, -1},
                        {1, -1},
                        {0, 0},
                        {1, 0},
                },
        };

        boolean isTablet = isPad(activity);
        int anchorIndex = 0;
        int columns = 1;
        // Only landscape uses the two-column table; every other orientation value uses index 0
        // with one column.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            anchorIndex = 1;
            columns = 2;
        }

        // In landscape each banner takes half the width: 2400 px wide at scale 1.0 gives 1200 px.
        int width = (int) (scale * displayMetrics.widthPixels / columns);
        // The height is the adaptive banner height in dp, converted to pixels and multiplied by
        // scale.
        int height = (int) (scale * AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight()));
        if (isTablet) {
            Log.d("banner","ipa~~~~~~~~~~~~~~~~!!!!!!!!!!!!");
            // Tablets use a fixed 90 dp height, still multiplied by scale.
            height =  (int) (scale * AppLovinSdkUtils.dpToPx(activity, 90));
        } else {
            Log.d("banner","android~~~~~~~~~~~~~~~~!!!!!!!!!!!!");
        }


        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        // position must be 1 to 4; any other value throws ArrayIndexOutOfBoundsException.
        int[] anchor = anchors[anchorIndex][position - 1];
        layoutParams.leftMargin  = anchor[0] * width;
        layoutParams.topMargin = anchor[1] * height;

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the column from the table is ignored and the banner is centred
            // horizontally.
            layoutParams.leftMargin = (displayMetrics.widthPixels - width) / 2;
            Log.d("banner","fork center!!!!!!!!!!!!");
        }
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int screenHeight = point.y;
            // The wrap sends negative margins to the bottom edge. For example, a height of 150 px
            // on a 2400 px real screen with row -1 gives (-150 + 2400) % 2400 = 2250. Rows 0 and 1
            // stay at 0 and 150. The real size includes the system bars, unlike the width taken
            // from getMetrics.
            layoutParams.topMargin = (layoutParams.topMargin + screenHeight) % screenHeight;
        } catch (Exception e) {
        }

        adView = new MaxAdView(id, activity);
        adView.setListener(this);
        adView.setRevenueListener(ad);

        adView.setLayoutParams(layoutParams);
        adView.setExtraParameter("adaptive_banner", "true");

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The view is added directly to the content root, so it draws on top of the game view with
        // the margins computed above.
        rootView.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        scriptBridge.dispatchOnThread("Ad.Banner.Displayed", "{\"data\":{}}");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    }
}
