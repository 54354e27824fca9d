/*
 * Host-app hook that AppLifecycleCallback calls when the app moves to the background or returns to
 * the foreground with an activity.
 */
package com.pelrizo.support.adp.callback;

import android.app.Activity;

public interface AppStateListener {
    void onAppBackground();

    void onAppForeground(Activity activity);
}
