/*
 * The URL is kept as given, with its macros still in it.
 */
package com.pelrizo.support.ad.base.config;

/**
 * Where GDT bids are asked for: a URL with AdParamKey macros.
 */
public final class GdtBidInfo {
    private String requestUrl;

    public final String getRequestUrl() {
        return requestUrl;
    }
}
