// Stand-in for the mediation host's client-side bid result (com.thinkup.core.api), which no registry
// serves: a priced bid with its token, notice and currency, or a failure with its message.
package com.thinkup.core.api;

public class TUBiddingResult {
    public final boolean isSuccess;
    public final double price;
    public final String token;
    public final TUBiddingNotice biddingNotice;
    public final TUAdConst.CURRENCY currency;
    public final String errorMsg;

    private TUBiddingResult(boolean isSuccess, double price, String token, TUBiddingNotice biddingNotice,
                            TUAdConst.CURRENCY currency, String errorMsg) {
        this.isSuccess = isSuccess;
        this.price = price;
        this.token = token;
        this.biddingNotice = biddingNotice;
        this.currency = currency;
        this.errorMsg = errorMsg;
    }

    public static TUBiddingResult success(double price, String token, TUBiddingNotice notice, TUAdConst.CURRENCY currency) {
        return new TUBiddingResult(true, price, token, notice, currency, null);
    }

    public static TUBiddingResult fail(String errorMsg) {
        return new TUBiddingResult(false, 0, null, null, null, errorMsg);
    }

    @Override
    public String toString() {
        return isSuccess ? "success(" + price + " " + currency + ", token=" + token + ")" : "fail(" + errorMsg + ")";
    }
}
