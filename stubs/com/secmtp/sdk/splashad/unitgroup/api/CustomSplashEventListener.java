// Stand-in for the mediation host's splash event callback (com.secmtp.sdk.splashad.unitgroup.api), which no
// registry serves.
package com.secmtp.sdk.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
