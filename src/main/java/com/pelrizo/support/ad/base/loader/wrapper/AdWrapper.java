package com.pelrizo.support.ad.base.loader.wrapper;

/**
 * One ad that an AdSource tries to load.
 */
public interface AdWrapper {
    /**
     * Loads the ad and tells params' callback whether it loaded.
     */
    void load(LoadParams params);
}
