/*
 * A pair of callbacks; back2App receives the page whose start brought the app back.
 */
package com.pelrizo.support.adp.util;

import android.app.Activity;

/**
 * Told when the app comes back to the foreground and when it leaves it.
 */
public interface BackgroundListener {
    void back2App(Activity activity);

    void leaveApp();
}
