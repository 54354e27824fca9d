/*
 * Holds the single auth cookie in memory, backed by CookieStorage, and keeps the two in step. The
 * cookie is loaded once at construction and read by getCookieForUrl. It is replaced by saveAuth,
 * or by receiveCookies when a main-domain response sets wzr_auth. The field is volatile so network
 * threads see the latest value.
 */
package com.pelrizo.support.data.cookie;

import android.content.Context;
import android.text.TextUtils;

import com.pelrizo.support.data.HostChecker;
import com.pelrizo.support.utils.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class AuthCookieManager {
    private CookieStorage storage;
    private volatile Cookie cookie;

    private final List<CookieListener> listeners = new ArrayList<>();

    public AuthCookieManager(Context context) {
        storage = new CookieStorage(context);
        cookie = storage.loadCookie();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private void notifyListeners(Cookie cookie) {
        String value = "";
        if (cookie != null) {
            value = cookie.value();
        }

        for (CookieListener listener : listeners) {
            listener.onCookieChanged(value);
        }
    }

    public void saveAuth(String value, long expireAt) {
        storage.saveValue(value, expireAt);
        // Reloading from storage rebuilds the cookie with the stored name and attributes; unlike
        // receiveCookies, this path does not notify listeners.
        cookie = storage.loadCookie();
    }

    public boolean hasValidCookie() {
        return cookie != null && !isExpired(cookie) && !TextUtils.isEmpty(cookie.value());
    }

    /**
     * 供 CookieInterceptor 使用：取出要附加到请求上的 cookie
     */
    Cookie getCookieForUrl(HttpUrl url) {
        // Other hosts get null, so the auth cookie is attached only where HostChecker accepts the
        // host as the main domain.
        if (HostChecker.INSTANCE.isMainDomainHost(url.host()) && hasValidCookie()) {
            return cookie;
        }
        return null;
    }

    /**
     * 供 CookieInterceptor 使用：从响应中保存认证 cookie
     */
    void receiveCookies(Response response) {
        HttpUrl url = response.request().url();
        List<Cookie> cookies = Cookie.parseAll(url, response.headers());
        for (Cookie cookie : cookies) {
            if (HostChecker.INSTANCE.isMainDomainHost(url.host())) {
                if ("wzr_auth".equals(cookie.name())) {
                    // An empty or "deleted" value logs the user out: memory and the whole
                    // preference file are cleared, and listeners then receive an empty string.
                    if (TextUtils.isEmpty(cookie.value()) || "deleted".equals(cookie.value())) {
                        this.cookie = null;
                        storage.clearAll();
                    } else {
                        this.cookie = cookie;
                        storage.saveCookie(cookie);
                    }

                    notifyListeners(this.cookie);
                }

            }
        }
        // Only cookie names are logged; values are masked.
        if (Logger.isEnabled()) {
            Logger.info("存入 cookie : " + cookies.size());
            for (Cookie cookie : cookies) {
                Logger.info(cookie.name() + " : ***");
            }
        }
    }
}
