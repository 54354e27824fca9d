/*
 * Refetches remote config when the screen turns on or the device is unlocked, at most once per ten
 * seconds. observer registers one shared receiver on the Application. The receiver checks the
 * action and the time since the last accepted event, then fetches using AdpManager's group key.
 */
package com.pelrizo.support.adp;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.config.store.ConfigManager;

public final class ScreenStateObserver {
    public static final ScreenStateObserver INSTANCE = new ScreenStateObserver();

    private static final ScreenReceiver receiver = new ScreenReceiver();

    /**
     * Wall-clock time of the last accepted broadcast; it starts at zero, so the first matching
     * event always passes the interval check.
     */
    private static long lastUpdateTime;

    private ScreenStateObserver() {
    }

    private final void updateConfigs(Context context) {
        ConfigManager.getInstance().fetchConfig(context, AdpManager.INSTANCE.getGroupKey());
    }

    /**
     * Called from AppInitializer at startup; the receiver stays registered on the Application
     * context.
     */
    public final void observer(Application application) {
        Intrinsics.checkNotNullParameter(application, "context");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        application.registerReceiver(receiver, intentFilter);
    }

    private static final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            long MIN_INTERVAL_MS = 10000;
            // Skips other actions and any event within 10000 ms of the last accepted one; for
            // example SCREEN_ON at t and USER_PRESENT at t+3000 give a single fetch.
            if ((!"android.intent.action.SCREEN_ON".equals(action) &&
                    !"android.intent.action.USER_PRESENT".equals(action)) ||
                    System.currentTimeMillis() - ScreenStateObserver.lastUpdateTime <= MIN_INTERVAL_MS) {
                return;
            }
            // The timestamp is updated before the null check, so an event with a null context
            // still starts a new ten-second window without fetching.
            ScreenStateObserver.lastUpdateTime = System.currentTimeMillis();
            if (context != null) {
                ScreenStateObserver.INSTANCE.updateConfigs(context);
            }
        }
    }
}
