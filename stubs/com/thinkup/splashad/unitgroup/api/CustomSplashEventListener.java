// Stand-in for the mediation host's splash event callback (com.thinkup.splashad.unitgroup.api), which no
// registry serves.
package com.thinkup.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
