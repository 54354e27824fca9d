/*
 * Stores identifier values, the MSA-support flag and a user agent string in one preferences store.
 * The store is created lazily from a fixed file name and key, then shared by all static methods.
 */
package com.pelrizo.support.utils.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelrizo.support.utils.prefs.PreferencesStore;

final class OaidStorage {

    private static String prefsName = "clutils_pref";
    private static String prefsKey = "PREFS_ENCRYPTION_KEY_PLACEHOLDER";
    private static PreferencesStore prefs;
    private static String uaKey = "common_ua";

    static void saveVaid(Context context, String vaid) {
        getPrefs(context).edit().putString("vaid", vaid).apply();
    }

    static boolean isMsaSupported(Context context) {
        // Defaults to false, so requestOaid keeps probing vendors until some run stores true.
        return getPrefs(context).getBoolean("msa_support", false);
    }

    static String getOaid(Context context) {
        // Yields an empty string, not null, when no OAID has been saved.
        return getPrefs(context).getString("oaid", "");
    }

    /**
     * The store is built from the first context passed and reused afterwards; PreferencesStore is
     * used through the SharedPreferences interface.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = new PreferencesStore(context, prefsName, prefsKey);
        }
        return prefs;
    }

    static String getUserAgent(Context context) {
        if (context == null) {
            return "";
        }
        return getPrefs(context).getString(uaKey, "");
    }

    static void saveMsaSupport(Context context, boolean isMsaSupport) {
        getPrefs(context).edit().putBoolean("msa_support", isMsaSupport).apply();
    }

    static void saveAaid(Context context, String aaid) {
        getPrefs(context).edit().putString("aaid", aaid).apply();
    }

    static void saveOaid(Context context, String oaid) {
        getPrefs(context).edit().putString("oaid", oaid).apply();
    }

    /**
     * Returns false without writing for a null context or an empty agent. Otherwise commit writes
     * synchronously and its result is returned, unlike the apply used by the other setters.
     */
    static boolean saveUserAgent(Context context, @Nullable String ua) {
        if (context == null || TextUtils.isEmpty(ua)) {
            return false;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(uaKey, ua);
        return editor.commit();
    }
}
