/*
 * Turns the library's interstitial load and render outcome into calls on the Google load callback.
 * Only render success counts as success: it posts an AdmobInteractionLoadedTask on the PlatformSdk
 * handler to finish the work. Load and render failures given as code and message both end in
 * onFailure through interaction.createAdError. BxError failures go to InteractionErrorDispatcher
 * with this listener, which is why interaction and callback are public.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import com.alsatro.sdk.callbacks.InteractionErrorDispatcher;

class AdmobInteractionLoadListener implements BXInteractionAdListener {
    public final MediationAdLoadCallback callback;
    public final AdmobInteraction interaction;

    public AdmobInteractionLoadListener(AdmobInteraction interaction, MediationAdLoadCallback callback) {
        this.interaction = interaction;
        this.callback = callback;
    }

    /**
     * Left empty because success is reported only once rendering finishes, in onRenderSuccess.
     */
    @Override
    public void onLoadSuccess(BXTemplateAd ad) {
    }

    @Override
    public void onRenderSuccess(BXTemplateAd ad) {
        // A null rendered ad is ignored and the load callback is not called.
        if (ad != null) {
            PlatformSdk.MainHandlerHolder.get().post(new AdmobInteractionLoadedTask(this, ad));
        }
    }

    @Override
    public void onLoadFailed(int code, String msg) {
        this.callback.onFailure(this.interaction.createAdError(code, msg));
    }

    @Override
    public void onRenderFailed(int code, String msg) {
        this.callback.onFailure(this.interaction.createAdError(code, msg));
    }

    @Override
    public void onLoadFailed(BxError er) {
        InteractionErrorDispatcher.dispatchLoadFailed(this, er);
    }

    @Override
    public void onRenderFailed(BxError er) {
        InteractionErrorDispatcher.dispatchRenderFailed(this, er);
    }
}
