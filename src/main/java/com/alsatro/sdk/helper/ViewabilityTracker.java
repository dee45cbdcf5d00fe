/*
 * Logs each time an ad view's visibility crosses half of its area. The constructor registers this
 * object for layout and scroll callbacks on the view's ViewTreeObserver, each callback recomputes
 * visibility in check, and release must be called to unregister both listeners.
 */
package com.alsatro.sdk.helper;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.support.SdkLogger;

/**
 * 可见性追踪：监听广告视图的布局与滚动，记录其可见面积是否过半的变化，直到 release
 */
public class ViewabilityTracker implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    private final View view;
    private final String tag;
    private final String bidId;
    private boolean viewable;

    public ViewabilityTracker(Context context, View view, AdData.BidResponse.SeatBid.Bid bid, String tag, AdClickCallback clickCallback) {
        this.view = view;
        this.tag = tag;
        // When there is no bid, the logs show an empty bid id.
        this.bidId = bid != null ? bid.getId() : "";
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            view.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        check();
    }

    @Override
    public void onScrollChanged() {
        check();
    }

    private void check() {
        Rect rect = new Rect();
        // The view counts as viewable when it is shown, has an on-screen rect, and twice the
        // visible area is at least the full area. For example, a 100x200 view showing 100x100
        // gives 20000 >= 20000, so exactly half counts; the long casts avoid int overflow.
        boolean now = view.isShown() && view.getGlobalVisibleRect(rect)
                && (long) rect.width() * rect.height() * 2 >= (long) view.getWidth() * view.getHeight();
        // Only changes are logged; since viewable starts false, a view that is hidden from the
        // start logs nothing.
        if (now != viewable) {
            viewable = now;
            SdkLogger.debug(tag + "可见性变化 [bid: " + bidId + "] -> " + (now ? "可见" : "不可见"));
        }
    }

    public void release() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }
}
