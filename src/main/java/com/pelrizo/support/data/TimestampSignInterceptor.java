/*
 * Signs outgoing requests unless their host settings turn off needBdloen. Every other request,
 * including those from unregistered hosts, gets a timestamp query parameter in seconds. A POST
 * form body is additionally rewritten: its fields and the timestamp are packed into one JSON
 * object, and the form is replaced by just "timestamp" and "dcne". It runs before
 * HostRedirectInterceptor, so the lookup uses the keyed host.
 */
package com.pelrizo.support.data;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.b.a.Vlog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrizo.support.utils.utils.Logger;
import com.pelrizo.support.utils.utils.StringUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 自定义的签名拦截器，主要添加时间截并将所有参数封装的一个json字段中。
 */
public final class TimestampSignInterceptor implements Interceptor {

    private final Gson gson = new Gson();

    @SuppressWarnings("NullableProblems")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // A missing entry is treated as needing the signature.
        HostSettings hostSettings = HostRegistry.configs.get(originalRequest.url().host());
        if (hostSettings != null && !hostSettings.isNeedBdloen()) {
            return chain.proceed(originalRequest);
        } else {
            HttpUrl original = originalRequest.url();
            HttpUrl.Builder urlBuilder = original.newBuilder();
            // Whole seconds, for example 1234567 ms gives "1234".
            String timestampStr = String.valueOf(System.currentTimeMillis() / 1000);
            urlBuilder.addQueryParameter("timestamp", timestampStr);
            HttpUrl timestampedUrl = urlBuilder.build();
            RequestBody formEncrypted = null;
            if ("POST".equals(originalRequest.method())) {
                JsonObject jsonObject = new JsonObject();
                RequestBody body = originalRequest.body();
                // Non-form POST bodies and all other methods get only the query parameter.
                if (body instanceof FormBody) {
                    FormBody oldForm = (FormBody) body;
                    int size = oldForm.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            // An old "timestamp" field is dropped so the fresh value below is the
                            // only one; for duplicate names, addProperty keeps the last value.
                            if (!TextUtils.equals(oldForm.name(i), "timestamp")) {
                                jsonObject.addProperty(oldForm.name(i), oldForm.value(i));
                            }
                        }
                    }
                    jsonObject.addProperty("timestamp", timestampStr);
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    if (StringUtils.isNotEmpty(timestampStr)) {
                        formBuilder.add("timestamp", timestampStr);
                    }
                    // Reads ApiClient.appContext, so ApiClient.init must have run.
                    formBuilder.add("dcne", Vlog.i(ApiClient.appContext, gson.toJson(jsonObject)));
                    if (Logger.isEnabled()) {
                        Log.i("WZR-NET",
                                " \n" +
                                        "请求:"
                                        + " \n"
                                        + "url:" + originalRequest.url() + "\n"
                                        + "dcne:" + jsonObject);
                    }
                    formEncrypted = formBuilder.build();
                }
            }
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.url(timestampedUrl);
            if (formEncrypted != null) {
                // Replaces the original form, so only "timestamp" and "dcne" are sent.
                requestBuilder.post(formEncrypted);
            }
            return chain.proceed(requestBuilder.build());
        }
    }
}
