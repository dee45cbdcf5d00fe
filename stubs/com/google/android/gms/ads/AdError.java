// Stand-in for the Google mobile-ads mediation API (com.google.android.gms.ads), which no registry serves:
// the members the AdMob adapter calls. The mediation host (an example or a test) drives it.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
