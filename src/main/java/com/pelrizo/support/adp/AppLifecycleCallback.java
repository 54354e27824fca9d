/*
 * Receives foreground and background transitions from BackgroundMonitor and turns them into
 * reporting, config refresh and host listener calls. The listener is looked up from AdpManager on
 * each event, so a Config set later takes effect without re-registering.
 */
package com.pelrizo.support.adp;

import android.app.Activity;
import android.app.Application;

import com.pelrizo.support.ad.base.AdContext;
import com.pelrizo.support.adp.ad.AdRecord.AdRecordManager;
import com.pelrizo.support.adp.util.BackgroundListener;
import com.pelrizo.support.adp.util.FilterConfigManager;
import com.pelrizo.support.adp.report.AppForceReporter;
import com.pelrizo.support.adp.callback.AppStateListener;

public final class AppLifecycleCallback implements BackgroundListener {
    final Application application;

    AppLifecycleCallback(Application application) {
        this.application = application;
    }

    /**
     * On return to the app, reports the event, refreshes filter config and clears per-app ad
     * records before the host listener and AdContext are told; a missing listener is skipped.
     */
    @Override
    public void back2App(Activity activity) {
        AppForceReporter.INSTANCE.appForce(this.application);
        FilterConfigManager.INSTANCE.updateFilterConfig();
        AdRecordManager.INSTANCE.clearAdRecordAppData();
        AppStateListener listener = AdpManager.INSTANCE.getListener();
        if (listener != null) {
            listener.onAppForeground(activity);
        }
        AdContext.INSTANCE.onBack2App();
    }

    /**
     * Only forwards to the host listener; nothing is reported or refreshed on leaving.
     */
    @Override
    public void leaveApp() {
        AppStateListener listener = AdpManager.INSTANCE.getListener();
        if (listener != null) {
            listener.onAppBackground();
        }
    }
}
