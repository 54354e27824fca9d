/*
 * Persists the auth cookie value and expiry in a private SharedPreferences file and rebuilds an
 * OkHttp Cookie from them. Every write uses commit, so the data is written before the call
 * returns.
 */
package com.pelrizo.support.data.cookie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Cookie;

@SuppressLint("ApplySharedPref")
public class CookieStorage {
    private final SharedPreferences preferences;

    public CookieStorage(Context context) {
        this(context.getSharedPreferences("wzr_auth_cookie_pref", Context.MODE_PRIVATE));
    }

    private CookieStorage(SharedPreferences pref) {
        this.preferences = pref;
    }

    public void clearAll() {
        // Clears every key in the file, the value and the expiry alike.
        preferences.edit().clear().commit();
    }

    void saveValue(String value, long expiredAt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("wzr_auth_value", value);
        editor.putLong("wzr_auth_expired", expiredAt);
        editor.commit();
    }

    /**
     * 本地存储 -> 内存缓存
     */
    Cookie loadCookie() {
        String cookieValue = preferences.getString("wzr_auth_value", null);
        // A value stored without an expiry reads 0, which makes the rebuilt cookie already
        // expired, so hasValidCookie rejects it.
        long expiredAt = preferences.getLong("wzr_auth_expired", 0);
        if (cookieValue == null) {
            return null;
        }

        // Only the value and expiry are stored; the name, domain, path and flags are fixed here,
        // whatever the original Set-Cookie header carried.
        return new Cookie.Builder()
                .name("wzr_auth")
                .domain("service.example")
                .path("/")
                .secure()
                .httpOnly()
                .value(cookieValue)
                .expiresAt(expiredAt)
                .build();
    }

    /**
     * 响应中的 cookie -> 本地存储
     */
    void saveCookie(Cookie cookie) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("wzr_auth_value", cookie.value());
        edit.putLong("wzr_auth_expired", cookie.expiresAt());
        edit.commit();
    }
}
