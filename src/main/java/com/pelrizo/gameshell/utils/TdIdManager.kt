package com.pelrizo.gameshell.utils

import android.os.Handler
import android.os.Looper

import com.pelrizo.gameshell.CustomApplication
import com.pelrizo.support.utils.utils.DeviceId

/** The device id sent as tddid: the app's own device UUID, read off the main thread. */
object TdIdManager {
    /**
     * Empty until the first fetch finishes. It is volatile so the main-thread callback sees the
     * background thread's write.
     */
    @Volatile
    private var tddid = ""

    fun getTddid(): String = tddid

    /** Reads the id, then calls back on the main thread. */
    fun fetch(callback: () -> Unit) {
        // Each call starts a new thread. The id is stored before the callback is posted, so the
        // callback always sees it.
        Thread {
            tddid = DeviceId.getInstance(CustomApplication.app).deviceUuid.toString()
            Handler(Looper.getMainLooper()).post(callback)
        }.start()
    }
}
