// Stand-in for the mediation host's rewarded-video event callback (com.thinkup.rewardvideo.unitgroup.api),
// which no registry serves.
package com.thinkup.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {
    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg);

    void onReward();
}
