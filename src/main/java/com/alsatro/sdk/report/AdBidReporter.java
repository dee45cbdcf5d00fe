/*
 * The stats record of one load request: slot, format, and what the bid turned out to be (material
 * "image"/"video" and price).
 */
package com.alsatro.sdk.report;

import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.support.SdkLogger;

public class AdBidReporter {
    public final AdType adType;
    public final String codeId;
    private volatile String materialType;
    private volatile double price;

    public AdBidReporter(AdType adType, String codeId) {
        this.adType = adType;
        this.codeId = codeId;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public void reportBidPrice(double price) {
        this.price = price;
        SdkLogger.debug("bid " + adType + "/" + codeId + " " + materialType + " price=" + price);
    }

    public String getMaterialType() {
        return materialType;
    }

    public double getPrice() {
        return price;
    }
}
