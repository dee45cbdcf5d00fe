// Stand-in for the mediation host's banner event callback (com.thinkup.banner.unitgroup.api), which no
// registry serves.
package com.thinkup.banner.unitgroup.api;

public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}
