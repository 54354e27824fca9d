/*
 * Stores two timestamps as longs in the adp_user_store preferences, and every read and write goes
 * through that file. A write is visible to reads at once through apply, while it reaches disk
 * later.
 */
package com.pelrizo.support.adp.store

import android.content.Context
import android.content.SharedPreferences
import com.pelrizo.support.adp.AdpManager

/**
 * User times kept on the device, in ms since epoch; 0 until first set.
 */
object UserStore {
    private val prefs: SharedPreferences
        get() = AdpManager.INSTANCE.app.getSharedPreferences("adp_user_store", Context.MODE_PRIVATE)

    /** When the app was first used. */
    var newUserTodayTime: Long
        get() = prefs.getLong("new_user_today_time", 0L)
        set(value) = prefs.edit().putLong("new_user_today_time", value).apply()

    /** When the app last went to the background. */
    var appBackgroundTime: Long
        get() = prefs.getLong("app_background_time", 0L)
        set(value) = prefs.edit().putLong("app_background_time", value).apply()
}
