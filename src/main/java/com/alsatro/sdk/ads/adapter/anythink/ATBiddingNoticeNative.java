/*
 * Forwards TopOn's client-side bidding outcome for a self-rendered feed ad to the wrapped
 * BXNativeAd. A loss passes the losing price to biddingFailed with a fixed second argument of 0,
 * and a win passes the price to biddingSuccess. Display notices are ignored, and every notice
 * price is declared to TopOn as USD.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingNotice;

import java.util.Map;

public class ATBiddingNoticeNative implements ATBiddingNotice {
    public BXNativeAd nativeAd;
    public final String logTag = "TopOn-AnyThink->信息流自渲染->";

    public ATBiddingNoticeNative(BXNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {

    }

    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> extra) {
        SdkLogger.debug(logTag + "收到竞价失败通知,价格 : " + winPrice);
        // A null ad drops the notice after logging it, so the log line still appears.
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
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        return ATAdConst.CURRENCY.USD;
    }
}
