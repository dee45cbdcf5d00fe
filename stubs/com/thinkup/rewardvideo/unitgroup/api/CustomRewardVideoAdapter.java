// Stand-in for the mediation host's rewarded-video adapter base (com.thinkup.rewardvideo.unitgroup.api),
// which no registry serves. The host sets the event listener, checks isAdReady and calls show.
package com.thinkup.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomRewardVideoAdapter extends TUBaseAdAdapter {
    protected CustomRewardedVideoEventListener mImpressionListener;

    public abstract void show(Activity activity);

    public abstract boolean isAdReady();

    public void setAdEventListener(CustomRewardedVideoEventListener listener) {
        this.mImpressionListener = listener;
    }
}
