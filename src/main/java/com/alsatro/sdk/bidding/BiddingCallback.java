/*
 * The splash ad handed to the host: its price, validity and whether it has loaded.
 */
package com.alsatro.sdk.bidding;

import com.alsatro.sdk.stub.TemplateAdStub;

public abstract class BiddingCallback extends TemplateAdStub {
    public boolean loaded;

    public void setPrice(double price) {
        this.bidPrice = price;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        this.ready = loaded;
    }

    public void setExpireTime(long expireTime) {
        this.adValidTime = expireTime;
    }
}
