// Stand-in for the mediation host's rewarded-video adapter base (com.secmtp.sdk.rewardvideo.unitgroup.api),
// which no registry serves. The host sets the event listener, checks isAdReady and calls show.
package com.secmtp.sdk.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomRewardVideoAdapter extends ATBaseAdAdapter {
    protected CustomRewardedVideoEventListener mImpressionListener;

    public abstract void show(Activity activity);

    public abstract boolean isAdReady();

    public void setAdEventListener(CustomRewardedVideoEventListener listener) {
        this.mImpressionListener = listener;
    }
}
