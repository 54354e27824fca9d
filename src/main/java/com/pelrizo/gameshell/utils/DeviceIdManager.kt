/*
 * Holds two ids. One is made once per process; the other is filled later by the device-id SDK's
 * callback.
 */
package com.pelrizo.gameshell.utils

import cn.shuzilm.core.Main

import com.pelrizo.gameshell.CustomApplication
import com.pelrizo.support.utils.utils.AppInfo

import java.util.UUID

/**
 * The device-id SDK's ids: smdid, the device id it gives (kept once given), and smsid, the id of
 * this run of the app.
 */
object DeviceIdManager {
    /**
     * Made when the object is first touched, so it stays fixed for the whole process and changes
     * on every restart.
     */
    private val smsid = UUID.randomUUID().toString()

    /**
     * Empty until a callback brings a non-blank id. It is volatile so a value written on the
     * callback's thread is seen by readers.
     */
    @Volatile
    private var smdid = ""

    fun getSmsid(): String = smsid

    fun getSmdid(): String = smdid

    /** Asks the SDK for the device id again. */
    fun refresh() {
        val app = CustomApplication.app
        Main.getQueryID(app, AppInfo.getChannel(app), "refresh", 1) { id ->
            if (!id.isNullOrBlank()) {
                smdid = id
            }
        }
    }
}
