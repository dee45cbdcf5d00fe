package com.alsatro.sdk.verification;

/**
 * A vendor's OM verification script: where it is, the vendor key and its parameters.
 */
public class OmVerificationInfo {
    private String url;
    private String vendorKey;
    private String parameters;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
