package com.pelrizo.support.data;

import android.text.TextUtils;

import java.util.Locale;

public final class HostChecker {

    public static final HostChecker INSTANCE;

    private HostChecker() {
    }

    static {
        HostChecker checker = new HostChecker();
        INSTANCE = checker;
    }

    public final boolean isWzrHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            Locale locale = Locale.getDefault();
            String lowerHost = host.toLowerCase(locale);
            if (!OooO0o.o000000O.OooO.OooOO0O(lowerHost, "api.service.example", false, 2, null)
                    && !OooO0o.o000000O.OooO.OooOO0o(host, "api.service.example", true)) {
                Locale testLocale = Locale.getDefault();
                String lowerTestHost = host.toLowerCase(testLocale);
                if (!OooO0o.o000000O.OooO.OooOO0O(lowerTestHost, "api-test.service.example", false, 2, null)
                        && !OooO0o.o000000O.OooO.OooOO0o(host, "api-test.service.example", true)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean isMainDomainHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            Locale locale = Locale.getDefault();
            String lowerHost = host.toLowerCase(locale);
            if (OooO0o.o000000O.OooO.OooOO0O(lowerHost, "service.example", false, 2, null)
                    || OooO0o.o000000O.OooO.OooOO0o(host, "service.example", true)) {
                return true;
            }
        }

        return false;
    }
}
