/*
 * Starts a fetch of the config group named by AdpManager's group key, using AdpManager's app; the
 * values are read later through ConfigManager by that same group key.
 */
package com.pelrizo.support.adp.util;

import com.pelrizo.support.adp.AdpManager;

import app.config.store.ConfigManager;

public final class FilterConfigManager {
    public static final FilterConfigManager INSTANCE = new FilterConfigManager();

    private FilterConfigManager() {
    }

    /**
     * Fetches AdpManager's config group, which OnlineConfig reads; ConfigManager asks the server
     * at most once per 20 s.
     */
    public final void updateFilterConfig() {
        ConfigManager.getInstance().fetchConfig(AdpManager.INSTANCE.getApp(), AdpManager.INSTANCE.getGroupKey());
    }
}
