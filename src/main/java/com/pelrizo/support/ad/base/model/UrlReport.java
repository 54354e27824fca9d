/*
 * Wraps one URL to be requested once.
 */
package com.pelrizo.support.ad.base.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A tracking or notice URL to be requested once.
 */
public final class UrlReport {
    private final String url;

    public UrlReport(String url) {
        this.url = url;
    }

    /**
     * Default-argument bridge: mask bit 2 marks the second argument as left out. Nothing reads it,
     * so whatever is passed there is dropped.
     */
    public UrlReport(String url, Object unused, int defaultsMask, DefaultConstructorMarker marker) {
        // The extra arguments are ignored; only url is kept.
        this(url);
    }

    public final String getUrl() {
        return url;
    }
}
