/*
 * Formats a price for the ${AUCTION_PRICE} macro of notice and tracking URLs: two decimals.
 */
package com.alsatro.sdk.support;

import java.util.Locale;

public final class PriceFormatter {
    private PriceFormatter() {
    }

    public static String format(String price) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(price));
        } catch (Exception e) {
            return "0.00";
        }
    }
}
