/*
 * Options of one ad request: the slot (code id), the template size a host asks for and whether only
 * the click views passed at registration react to taps on a native ad.
 */
package com.alsatro.sdk.ads.config;

public class BXAdConfig {
    private String codeId;
    private int adWidth;
    private int adHeight;
    private boolean clickViewsOnly;

    public BXAdConfig(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setTemplateViewSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public boolean isClickViewsOnly() {
        return clickViewsOnly;
    }

    public void setCloseNativeViewClick(boolean clickViewsOnly) {
        this.clickViewsOnly = clickViewsOnly;
    }
}
