/*
 * Replaces response bodies from the API hosts with their decoded text, leaving all other responses
 * untouched. It runs after HostRedirectInterceptor, so it sees the real host.
 */
package com.pelrizo.support.data;

import android.util.Base64;
import android.util.Log;

import com.pelrizo.support.utils.utils.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 将指定host的返回值用base64解码并逐字节取反。
 */
public final class ResponseDecryptInterceptor implements Interceptor {

    /**
     * Reverses PayloadEncoder: it Base64-decodes, inverts every byte and reads the result as
     * UTF-8. Malformed Base64 throws here, which intercept catches.
     */
    private final String decode(byte[] original) {
        byte[] converted = Base64.decode(original, Base64.DEFAULT);
        for (int i = 0; i < converted.length; i++) {
            converted[i] = (byte)~converted[i];
        }
        return new String(converted, kotlin.text.Charsets.UTF_8);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        if (body != null && HostChecker.INSTANCE.isWzrHost(host)) {
            try {
                //如果发生异常，原来的response返回值不会受影响
                BufferedSource source = body.source();
                // Loads the whole body into the buffer; reading a clone below leaves the original
                // bytes unread, so the original response can still be returned on failure.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                MediaType contentType = body.contentType();
                Charset charset;
                if (contentType == null) {
                    charset = null;
                } else {
                    // Uses the charset from the Content-Type header when present, otherwise UTF-8.
                    charset = contentType.charset(StandardCharsets.UTF_8);
                }
                if (charset == null) {
                    charset = StandardCharsets.UTF_8;
                }
                String encodedBody = buffer.clone().readString(charset);
                Charset bytesCharset = kotlin.text.Charsets.UTF_8;
                ResponseBody decodedBody = ResponseBody.create(
                        body.contentType(),
                        decode(encodedBody.getBytes(bytesCharset))
                );
                if (Logger.isEnabled()) {
                    Log.i("WZR-NET",
                            " \n" +
                                    "返回:"
                                    + " \n"
                                    + "url:" + request.url() + "\n"
                                    + "response:" + decode(encodedBody.getBytes(bytesCharset)));
                }
                // The new body keeps the original media type.
                return response.newBuilder().body(decodedBody).build();
            }
            catch (Throwable throwable) {
                // Any failure is swallowed, and control falls through to return the original
                // response.
                kotlin.ResultKt.createFailure(throwable);
            }
        }
        return response;
    }
}
