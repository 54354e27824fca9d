package com.pelrizo.support.adp.config

import app.config.store.ConfigManager
import com.pelrizo.support.adp.AdpManager

/**
 * Online parameters: the values of AdpManager's config group as last fetched and stored.
 */
object OnlineConfig {
    /** The stored value of the key, or null when it has none or nothing was fetched yet. */
    fun getOnlineParams(key: String): String? =
        ConfigManager.getInstance().getValue(AdpManager.INSTANCE.groupKey, key)
}
