/*
 * Sends the package name, channel and version name to the app-start API on each call.
 */
package com.pelrizo.gameshell.utils

import com.pelrizo.gameshell.CustomApplication
import com.pelrizo.gameshell.api.AppStartApi
import com.pelrizo.support.data.ApiClient
import com.pelrizo.support.utils.utils.AppInfo

/** Reports each start of the app (its return to the foreground) to the ad host. */
object StartupReporter {
    fun report() {
        val app = CustomApplication.app
        // All three values are read fresh at every report.
        val data = mapOf(
            "bundle" to app.packageName,
            "channel" to AppInfo.getChannel(app),
            "version" to AppInfo.getVersionName(app)
        )
        // Enqueued with a null callback, so nothing here sees success or failure.
        ApiClient.createService(AppStartApi::class.java).reportAppStart(data).enqueue(null)
    }
}
