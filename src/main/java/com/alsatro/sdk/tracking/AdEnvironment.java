/*
 * Where an ad is loaded: its format and slot.
 */
package com.alsatro.sdk.tracking;

public class AdEnvironment {
    public final String adType;
    public final String codeId;

    public AdEnvironment(String adType, String codeId) {
        this.adType = adType;
        this.codeId = codeId;
    }
}
