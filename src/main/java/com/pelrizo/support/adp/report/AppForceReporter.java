/*
 * Sends a single StatService appForce call whose three device values are read from the given
 * application on the calling thread just before sending; no callback is given, so the reply and
 * any failure go unread.
 */
package com.pelrizo.support.adp.report;

import android.app.Application;

import com.pelrizo.support.adp.api.StatService;
import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.utils.utils.AppInfo;

public final class AppForceReporter {
    public static final AppForceReporter INSTANCE = new AppForceReporter();

    private AppForceReporter() {
    }

    /**
     * Reports that the app is awake again, with the user agent, IMEI and Android id.
     */
    public final void appForce(Application application) {
        ApiClient.createService(StatService.class)
                .appForce(AppInfo.getUserAgent(application), AppInfo.getImei(application), AppInfo.getAndroidId(application))
                .enqueue(null);
    }
}
