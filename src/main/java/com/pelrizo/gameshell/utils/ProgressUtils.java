/*
 * Counts steps in private preferences that survive restarts.
 */
package com.pelrizo.gameshell.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's progress: how many times the ad-click decision has come up, kept across starts.
 */
public final class ProgressUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("progress", Context.MODE_PRIVATE);
    }

    /**
     * Counts one more step.
     */
    public static void update(Context context) {
        // apply writes to disk in the background, but the in-memory value changes at once. A
        // getProgress right after therefore sees the new count: 0 becomes 1 on the first call.
        prefs(context).edit().putInt("progress", getProgress(context) + 1).apply();
    }

    public static int getProgress(Context context) {
        // 0 until update has run once.
        return prefs(context).getInt("progress", 0);
    }
}
