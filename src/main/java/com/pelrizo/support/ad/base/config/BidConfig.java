/*
 * Null gdtBidInfo when the JSON lacks that key.
 */
package com.pelrizo.support.ad.base.config;

/**
 * Bidding settings, read from JSON such as {"gdtBidInfo":{"requestUrl":"https://..."}}.
 */
public final class BidConfig {
    private GdtBidInfo gdtBidInfo;

    public final GdtBidInfo getGdtBidInfo() {
        return gdtBidInfo;
    }
}
