/*
 * Adds access to the request being loaded, so a loader can report win or loss on it.
 */
package com.pelrizo.support.ad.base.loader.wrapper;

import com.pelrizo.support.ad.base.AdRequest;

/**
 * A wrapper that loads the ad of one request; the request is told whether it won once it loads.
 */
public interface RequestAdWrapper extends AdWrapper {
    AdRequest getRequest();
}
