/*
 * Starts the app's shared services when the process is created. It stores the instance in the
 * companion, builds the backend client with the run mode and an optional base URL, then installs
 * crash handling, logging, device workarounds, analytics and the ad SDK. The companion's isDebug
 * and getRunMode read flags through app, so they only work once onCreate has set it.
 */
package com.pelrizo.gameshell

import android.app.Application
import android.content.pm.ApplicationInfo

import analytics.lifecycle.Analytics

import com.pelrizo.gameshell.common.AnalyticsReporter
import com.pelrizo.gameshell.common.DeviceCompat
import com.pelrizo.gameshell.common.crash.CrashHandler
import com.pelrizo.support.data.ApiClient
import com.pelrizo.support.data.ApiConfig
import com.pelrizo.support.utils.utils.Logger

/**
 * The application: creates and connects what only the start can. The system property
 * `gameshell.baseUrl`, when set, points the backend client at that URL in place of the @Host URLs.
 */
class CustomApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first because isDebug and getRunMode, which are called just below, go through app.
        // Reading app before this line throws UninitializedPropertyAccessException.
        app = this
        ApiClient.init(
            ApiConfig.Builder()
                .setContext(this)
                .setEnv(getRunMode())
                .setBaseUrl(System.getProperty("gameshell.baseUrl"))
                .build()
        )
        CrashHandler.install(this)
        if (isDebug) {
            Logger.enable()
        }
        DeviceCompat.disableOppoFinalizerWatchdog()
        DeviceCompat.initSamsungClipboard(this)
        Analytics.init(this, AnalyticsReporter(isDebug))
        AppInitHelper.initAdSdk(this)
    }

    companion object {
        /** The one application object. */
        @JvmStatic
        lateinit var app: CustomApplication
            private set

        /**
         * Worked out from FLAG_DEBUGGABLE on every call, so it follows the installed package's
         * debuggable attribute.
         */
        @JvmStatic
        val isDebug: Boolean
            get() = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        /** The backend environment: debug builds use the test hosts (2), others the release ones (0). */
        @JvmStatic
        fun getRunMode(): Int = if (isDebug) 2 else 0
    }
}
