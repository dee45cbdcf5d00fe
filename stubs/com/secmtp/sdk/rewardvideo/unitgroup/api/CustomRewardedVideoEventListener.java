// Stand-in for the mediation host's rewarded-video event callback (com.secmtp.sdk.rewardvideo.unitgroup.api),
// which no registry serves.
package com.secmtp.sdk.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {
    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg);

    void onReward();
}
