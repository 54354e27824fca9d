/*
 * Matches host names against fixed domain suffixes and serves as a single shared instance.
 * ResponseDecryptInterceptor uses isWzrHost to decide which responses to decode.
 */
package com.pelrizo.support.data;

import android.text.TextUtils;

import java.util.Locale;

public final class HostChecker {

    public static final HostChecker INSTANCE;

    private HostChecker() {
    }

    static {
        INSTANCE = new HostChecker();
    }

    /**
     * Null or empty returns false. Otherwise the host is lowercased in the default locale and must
     * end with one of the two API suffixes, with no dot boundary required, so
     * "v2.api.service.example" also matches.
     */
    public final boolean isWzrHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            Locale locale = Locale.getDefault();
            String lowerHost = host.toLowerCase(locale);
            if (!kotlin.text.StringsKt.endsWith(lowerHost, "api.service.example", false)
                    && !kotlin.text.StringsKt.equals(host, "api.service.example", true)) {
                Locale testLocale = Locale.getDefault();
                String lowerTestHost = host.toLowerCase(testLocale);
                if (!kotlin.text.StringsKt.endsWith(lowerTestHost, "api-test.service.example", false)
                        && !kotlin.text.StringsKt.equals(host, "api-test.service.example", true)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same suffix rule against "service.example", so every host accepted by isWzrHost is also
     * accepted here.
     */
    public final boolean isMainDomainHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            Locale locale = Locale.getDefault();
            String lowerHost = host.toLowerCase(locale);
            if (kotlin.text.StringsKt.endsWith(lowerHost, "service.example", false)
                    || kotlin.text.StringsKt.equals(host, "service.example", true)) {
                return true;
            }
        }

        return false;
    }
}
