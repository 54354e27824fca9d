/*
 * Turns activity lifecycle callbacks into app-level foreground and background events. Each call to
 * initBackgroundCallBack registers one callback object, and that object's private count of started
 * pages decides when the listener hears back2App or leaveApp. Only start and stop are used; the
 * other callbacks do nothing.
 */
package com.pelrizo.support.adp.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelrizo.support.adp.AdpManager;

import java.util.List;

public final class BackgroundMonitor {
    public static final BackgroundMonitor INSTANCE = new BackgroundMonitor();

    private BackgroundMonitor() {
    }

    /**
     * Counts the started pages: the first one to start tells the listener the app is back, the
     * last one to stop that it left. A page named in Config.ignoreActivity is not counted.
     */
    public final void initBackgroundCallBack(Application application, BackgroundListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Example: A starts (count 0 to 1, back2App), B starts (2), A stops (1), B stops (0,
            // leaveApp).
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (!isIgnored(activity) && started++ == 0) {
                    listener.back2App(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The started > 0 check keeps the count from going below zero when a stop arrives
                // without a counted start, such as a page that started while it was ignored.
                if (!isIgnored(activity) && started > 0 && --started == 0) {
                    listener.leaveApp();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean isIgnored(Activity activity) {
        AdpManager.Config config = AdpManager.INSTANCE.getConfig();
        List<String> ignored = config == null ? null : config.getIgnoreActivity();
        // The ignore list is read afresh on every event; with no config or no list, nothing is
        // ignored.
        return ignored != null && ignored.contains(activity.getClass().getName());
    }
}
