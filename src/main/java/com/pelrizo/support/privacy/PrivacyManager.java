package com.pelrizo.support.privacy;

import android.content.Context;

/**
 * Keeps the user's answer to the privacy agreement; nothing past the privacy gate runs before it
 * is agreed.
 */
public final class PrivacyManager {

    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    private PrivacyManager() {
    }

    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, agreed).apply();
    }
}
