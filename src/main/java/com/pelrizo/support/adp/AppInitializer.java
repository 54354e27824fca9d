/*
 * Runs main-thread startup for the application: it registers the background monitor with an
 * AppLifecycleCallback, starts screen-on and unlock observation, then schedules a filter config
 * update. init is the only public entry, and AdpManager.initConfig calls it.
 */
package com.pelrizo.support.adp;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pelrizo.support.adp.util.BackgroundMonitor;
import com.pelrizo.support.adp.util.FilterConfigManager;

public final class AppInitializer {
    public static final AppInitializer INSTANCE = new AppInitializer();

    private AppInitializer() {
    }

    private final void applicationInitOnMainProcess(Application application) {
        initBackgroundMonitor(application);
        ScreenStateObserver.INSTANCE.observer(application);
        long DELAY_GET_CONFIG_MS = 1200;
        // Posted to the main looper 1200 ms later instead of running inline, so the update runs
        // only after this startup call has returned.
        new Handler(Looper.getMainLooper()).postDelayed(() -> FilterConfigManager.INSTANCE.updateFilterConfig(), DELAY_GET_CONFIG_MS);
    }

    private final void initBackgroundMonitor(Application application) {
        BackgroundMonitor.INSTANCE.initBackgroundCallBack(application, new AppLifecycleCallback(application));
    }

    public final void init(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        applicationInitOnMainProcess(application);
    }
}
