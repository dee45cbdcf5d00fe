// Stand-in for the mediation host's banner event callback (com.secmtp.sdk.banner.unitgroup.api), which no
// registry serves.
package com.secmtp.sdk.banner.unitgroup.api;

public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}
