/*
 * Restores the real host on requests whose URL carries a keyed host from ApiClient.createService.
 */
package com.pelrizo.support.data;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HostRedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // For example, "api.service.example.1_1_-1" maps to settings whose host is
        // "api.service.example", and the request is sent there.
        HostSettings hostSetting = HostRegistry.configs.get(request.url().host());
        // Hosts that were never registered pass through unchanged.
        if (hostSetting == null || TextUtils.isEmpty(hostSetting.getHost())) {
            return chain.proceed(request);
        } else {
            String host = hostSetting.getHost();
            HttpUrl newUrl = request.url().newBuilder().host(host).build();
            return chain.proceed(request.newBuilder().url(newUrl).build());
        }
    }
}
