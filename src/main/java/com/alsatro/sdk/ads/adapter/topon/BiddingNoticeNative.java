/*
 * Forwards the host's client-side bidding outcome for a self-rendered feed ad to the wrapped
 * BXNativeAd: a loss passes the losing price to biddingFailed with a fixed second argument of 0,
 * a win passes the price to biddingSuccess. Display notices are ignored, and every notice price
 * is declared as USD.
 */
package com.alsatro.sdk.ads.adapter.topon;

import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.support.SdkLogger;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingNotice;

import java.util.Map;

public class BiddingNoticeNative implements TUBiddingNotice {
    public BXNativeAd nativeAd;
    public final String logTag = "TopOn信息流自渲染->";

    public BiddingNoticeNative(BXNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {

    }

    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> extra) {
        SdkLogger.debug(logTag + "收到竞价失败通知,价格 : " + winPrice);
        if (nativeAd != null) {
            nativeAd.biddingFailed(winPrice, 0);
        }
    }

    @Override
    public void notifyBidWin(double price, double secondPrice, Map<String, Object> extra) {
        SdkLogger.debug(logTag + "收到竞价成功通知,价格 : " + price);
        if (nativeAd != null) {
            nativeAd.biddingSuccess(price);
        }
    }

    @Override
    public TUAdConst.CURRENCY getNoticePriceCurrency() {
        return TUAdConst.CURRENCY.USD;
    }
}
