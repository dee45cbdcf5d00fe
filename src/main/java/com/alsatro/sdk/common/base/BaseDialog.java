package com.alsatro.sdk.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;

/**
 * Base of the SDK's full-screen dialogs: no title, black full-screen theme; each dialog takes the
 * metrics and tracker of the ad it shows.
 */
public abstract class BaseDialog extends Dialog {
    public Context mContext;

    public BaseDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = activity;
    }

    public abstract void setAdChainMetrics(AdChainMetrics metrics);

    public abstract void setChainHandler(AdTracker tracker);
}
