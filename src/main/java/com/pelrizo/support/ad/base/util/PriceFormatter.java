/*
 * Turns a price given as text into a Double: spaces around it are trimmed first, so " 2.5 " gives
 * 2.5, while null, blank or "abc" give null.
 */
package com.pelrizo.support.ad.base.util;

public final class PriceFormatter {
    public static final PriceFormatter INSTANCE = new PriceFormatter();

    private PriceFormatter() {
    }

    /**
     * The price as a number, or null when it is missing or not a number, so it sorts below every
     * price.
     */
    public final Double parsePrice(String price) {
        try {
            return price == null ? null : Double.valueOf(price.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
