/*
 * View and screen helpers the SDK's ad views share: visibility, removal from the parent, system
 * bars, orientation, sizes, the ad validity window, the video surface's aspect ratio, and the
 * adapters' checks on the host's activity and parameters.
 */
package com.alsatro.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; the null checks let callers pass views that are not inflated yet.
 */
public final class ViewVisibility {
    private ViewVisibility() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            // GONE, not INVISIBLE, so the hidden view also stops taking layout space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a detached view or for a parent that is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void hideSystemUi(Activity activity) {
        if (activity == null) {
            return;
        }
        // The LAYOUT flags lay content out as if the bars were absent, and IMMERSIVE_STICKY lets a
        // swipe show the bars only for a moment before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isLandscape(Context context) {
        // Any orientation other than landscape, including undefined, makes isPortrait return true.
        return context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return !isLandscape(context);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform status bar height by resource name and returns 0 when no such
        // resource exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static List<String> parseStringArray(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each entry is read as text, so 5 becomes "5". Missing and empty entries are
                // dropped, so the list can be shorter than the array.
                String value = array.optString(i, null);
                if (value != null && !value.isEmpty()) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /**
     * True while less than validMs has passed since startTime (the bid request); an expired ad is
     * logged under the caller's tag.
     */
    public static boolean isWithinValidTime(long startTime, long validMs, String tag) {
        // An elapsed time equal to validMs still counts as valid. With startTime 1000 and validMs
        // 500, now 1500 gives true and now 1501 gives false.
        boolean valid = System.currentTimeMillis() - startTime <= validMs;
        if (!valid) {
            SdkLogger.warn(tag + "广告已过期");
        }
        return valid;
    }

    /**
     * Fits the video surface into its parent at the video's aspect ratio (the parent's height
     * capped at maxHeight when it is positive) and hides the cover frame.
     */
    public static void adjustVideoSize(TextureView textureView, int videoWidth, int videoHeight,
                                       int maxHeight, ImageView cover) {
        // Invalid video dimensions leave both the layout and the cover untouched.
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        View parent = (View) textureView.getParent();
        // An unmeasured parent, whose size is 0, falls back to the video size, which gives a scale
        // of 1 on that axis.
        int boxW = parent != null && parent.getWidth() > 0 ? parent.getWidth() : videoWidth;
        int boxH = parent != null && parent.getHeight() > 0 ? parent.getHeight() : videoHeight;
        if (maxHeight > 0) {
            boxH = Math.min(boxH, maxHeight);
        }
        // Takes the smaller ratio so the whole video fits. Parent 1080x1920 with video 1280x720
        // gives min(0.84375, 2.67) = 0.84375, so the size is 1080x607.
        float scale = Math.min(boxW / (float) videoWidth, boxH / (float) videoHeight);
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        // Without layout params nothing is resized, but the cover is still hidden.
        if (lp != null) {
            lp.width = (int) (videoWidth * scale);
            lp.height = (int) (videoHeight * scale);
            textureView.setLayoutParams(lp);
        }
        hide(cover);
    }

    public static void adjustVideoSize(TextureView textureView, int videoWidth, int videoHeight,
                                       ImageView cover) {
        adjustVideoSize(textureView, videoWidth, videoHeight, 0, cover);
    }

    public static boolean isActivityValid(Activity activity) {
        // A finishing or destroyed activity counts as invalid, just like null.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static Map<String, Object> fromBundle(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // A null bundle gives an empty map. Values are copied as plain Objects without
                // checking their types.
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }
}
