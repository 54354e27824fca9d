/*
 * OkHttp interceptor that picks connect, read and write timeouts for each call. Each timeout is
 * chosen separately. A matching request header wins; failing that, a positive value in the
 * Timeout2 annotation on the Retrofit method is used; otherwise the chain's current value is kept.
 * The three control headers are then stripped before the request is sent.
 */
package com.pelrizo.support.data;

import retrofit2.Invocation;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重新设置超时，优先级 1： header，2：注解，3：默认
 */
public class TimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int connectTimeoutMillis = chain.connectTimeoutMillis();
        int readTimeoutMillis = chain.readTimeoutMillis();
        int writeTimeoutMillis = chain.writeTimeoutMillis();

        String connectNew = request.header("CONNECT-TIMEOUT");
        String readNew = request.header("READ-TIMEOUT");
        String writeNew = request.header("WRITE-TIMEOUT");

        // Retrofit tags each request it builds with an Invocation; requests built elsewhere have
        // none, so only headers can override their timeouts.
        Invocation invocation = request.tag(Invocation.class);
        Timeout2 timeout2 = null;
        if (null != invocation) {
            timeout2 = invocation.method().getAnnotation(Timeout2.class);
        }

        if (!TextUtils.isEmpty(connectNew)) {
            // Header values are parsed as whole milliseconds; for example, READ-TIMEOUT: 5000 with
            // readTimeout = 2000 on the method gives 5000.
            connectTimeoutMillis = Integer.parseInt(connectNew);
        } else if (null != timeout2 && timeout2.connectTimeout() > 0) {
            connectTimeoutMillis = timeout2.connectTimeout();
        }

        if (!TextUtils.isEmpty(readNew)) {
            readTimeoutMillis = Integer.parseInt(readNew);
        } else if (null != timeout2 && timeout2.readTimeout() > 0) {
            readTimeoutMillis = timeout2.readTimeout();
        }

        if (!TextUtils.isEmpty(writeNew)) {
            writeTimeoutMillis = Integer.parseInt(writeNew);
        } else if (null != timeout2 && timeout2.writeTimeout() > 0) {
            writeTimeoutMillis = timeout2.writeTimeout();
        }

        // 移除header
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("CONNECT-TIMEOUT");
        builder.removeHeader("READ-TIMEOUT");
        builder.removeHeader("WRITE-TIMEOUT");

        return chain
                .withConnectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .proceed(builder.build());
    }
}
