/*
 * Holds two in-memory counters and the online limits that guard reveal ads. loadRevealSuccess
 * counts a shown reveal, resetRevealCount clears that count, and isCanLoadedReveal compares it
 * against the limit.
 */
package com.pelrizo.support.adp.videocache

import com.pelrizo.support.adp.config.OnlineConfig

/**
 * Counts of shown cached ads, and whether the reveal (fallback) ad may be shown.
 */
object AdCacheStats {
    /** Seconds after a fill before the pool refreshes again: online "ad_refresh_interval", else 300. */
    val adRefreshInterval: Int
        get() = OnlineConfig.getOnlineParams("ad_refresh_interval")?.trim()?.toIntOrNull() ?: 300

    /** Reveal ads that may show while no cached ad is loaded: online "ad_reveal_max_count", else 1. */
    private val revealLimit: Int
        get() = OnlineConfig.getOnlineParams("ad_reveal_max_count")?.trim()?.toIntOrNull() ?: 1

    /** Reveal ads shown since a cached ad was last loaded. */
    var revealCount = 0
        private set

    /** Ads that played to their end. */
    var successCount = 0
        private set

    /**
     * The limit is read again on each access. With the default limit of 1, this is true at count 0
     * and false after one loadRevealSuccess until resetRevealCount; " 3 " is trimmed and read as
     * 3.
     */
    val isCanLoadedReveal: Boolean
        get() = revealCount < revealLimit

    fun resetRevealCount() {
        revealCount = 0
    }

    fun loadRevealSuccess() {
        revealCount++
    }

    fun loadAllSuccess() {
        successCount++
    }
}
