/*
 * Retrofit converter factory that passes String bodies through as plain text in both directions;
 * other types return null so the next registered factory handles them.
 */
package com.pelrizo.support.data;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class StringConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    // The media type has no charset, so OkHttp encodes the string as UTF-8 and
                    // adds that charset to the content type.
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        // string() reads the whole body into memory, decoding with the response
                        // charset or UTF-8, and the finally block closes the body even if reading
                        // fails.
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        return null;
    }
}
