/*
 * Attaches the stored auth cookie to outgoing requests and hands every response back to
 * AuthCookieManager, so new or cleared auth cookies are captured.
 */
package com.pelrizo.support.data.cookie;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
    private AuthCookieManager cookieManager;

    public CookieInterceptor(AuthCookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    private String format(Cookie cookie) {
        return cookie.name() + "=" + cookie.value();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        Cookie cookie = cookieManager.getCookieForUrl(request.url());
        if (cookie != null) {
            String cookieStr = format(cookie);

            String oldCookie = request.header("Cookie");
            if (!TextUtils.isEmpty(oldCookie)) {
                // The auth cookie goes first and any existing header follows; for example, an
                // existing "a=1" becomes "wzr_auth=v; a=1".
                cookieStr = cookieStr + "; " + oldCookie;
            }

            builder.header("Cookie", cookieStr);
        }

        var response = chain.proceed(builder.build());
        // This runs for every response, whether or not a cookie was attached.
        cookieManager.receiveCookies(response);
        return response;
    }

}
