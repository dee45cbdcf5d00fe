package com.alsatro.sdk.ads.adapter.admob;

import com.google.android.gms.ads.AdError;

/**
 * Shared base of the per-format adapters: every failure reaches the mediation layer as an AdError
 * in the "BlueX" domain.
 */
public abstract class AdmobBase {

    public AdError createAdError(int code, String msg) {
        return new AdError(code, msg, "BlueX");
    }
}
