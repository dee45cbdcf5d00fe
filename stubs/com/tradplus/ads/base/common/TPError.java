// Stand-in for the TradPlus mediation host's error value (com.tradplus.ads.base.common), which no
// registry serves: a title plus the code and message an adapter sets.
package com.tradplus.ads.base.common;

public class TPError {
    private final String title;
    private String errorCode;
    private String errorMessage;

    public TPError(String title) {
        this.title = title;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return title + " [" + errorCode + "] " + errorMessage;
    }
}
