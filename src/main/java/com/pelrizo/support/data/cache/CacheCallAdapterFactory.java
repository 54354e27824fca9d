/*
 * Retrofit call adapter factory that wraps each service Call in a CacheCall. get runs once per
 * service method: it takes the next adapter in Retrofit's chain, checks the method for Cacheable,
 * and only then builds a body converter. CacheCall forwards everything to the wrapped call and
 * steps in only on failure. It reads the stored reply through cache.get on ioExecutor for enqueue
 * and on the caller's thread for execute.
 */
package com.pelrizo.support.data.cache;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.CacheDelegate;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts every Call of the services: a null callback is allowed, and a Cacheable GET call whose
 * network request fails answers with the reply that CacheInterceptor stored, if there is one.
 */
public final class CacheCallAdapterFactory extends CallAdapter.Factory {
    private final CacheDelegate cache;
    private final Executor callbackExecutor;
    /**
     * Runs the cache reads of failed enqueued calls, away from the thread that delivered the
     * failure.
     */
    private final Executor ioExecutor;
    /**
     * Passed to CacheInterceptor.isBypassed; a request it matches is never answered from the
     * cache.
     */
    private final String[] bypassParams;

    public CacheCallAdapterFactory(CacheDelegate cache, Executor callbackExecutor, Executor ioExecutor,
                                   String[] bypassParams) {
        this.cache = cache;
        this.callbackExecutor = callbackExecutor;
        this.ioExecutor = ioExecutor;
        this.bypassParams = bypassParams;
    }

    @Nullable
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next factory for return types other than Call.
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        // nextCallAdapter skips this factory, so the wrapped adapter is the one Retrofit would
        // have used without it.
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Call<Object>> next =
                (CallAdapter<Object, Call<Object>>) retrofit.nextCallAdapter(this, returnType, annotations);
        boolean cacheable = false;
        for (Annotation annotation : annotations) {
            cacheable |= annotation instanceof Cacheable;
        }
        // The converter turns a stored body into the method's response type; a null converter
        // marks the call as not cacheable.
        final Converter<ResponseBody, Object> converter = cacheable
                ? retrofit.responseBodyConverter(next.responseType(), annotations) : null;
        return new CallAdapter<Object, Call<Object>>() {
            @Override
            public Type responseType() {
                return next.responseType();
            }

            @Override
            public Call<Object> adapt(Call<Object> call) {
                return new CacheCall<>(next.adapt(call), converter);
            }
        };
    }

    private final class CacheCall<T> implements Call<T> {
        private final Call<T> delegate;
        // Null when the method is not Cacheable.
        private final Converter<ResponseBody, T> converter;

        CacheCall(Call<T> delegate, Converter<ResponseBody, T> converter) {
            this.delegate = delegate;
            this.converter = converter;
        }

        /** The stored reply, or null when the call may not use the cache or nothing is stored. */
        @Nullable
        private Response<T> cached() throws IOException {
            // Cache use needs all three: a Cacheable method, a GET request and no bypass parameter
            // match.
            Request request = delegate.request();
            if (converter == null || !"GET".equals(request.method())
                    || CacheInterceptor.isBypassed(request, bypassParams)) {
                return null;
            }
            okhttp3.Response raw = cache.get(request);
            if (raw == null) {
                return null;
            }
            // try-with-resources closes the stored body after conversion, and the raw reply handed
            // to Retrofit carries no body, since it was already read.
            try (ResponseBody body = raw.body()) {
                return Response.success(converter.convert(body), raw.newBuilder().body(null).build());
            }
        }

        @Override
        public Response<T> execute() throws IOException {
            // Only an IOException falls back to the cache; other exceptions and every HTTP reply,
            // even an error reply, pass through unchanged.
            try {
                return delegate.execute();
            } catch (IOException e) {
                Response<T> response = cached();
                if (response == null) {
                    // With nothing stored, the original network error is rethrown; an IOException
                    // from the cache read itself would replace it.
                    throw e;
                }
                return response;
            }
        }

        @Override
        public void enqueue(@Nullable final Callback<T> callback) {
            delegate.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    if (callback != null) {
                        // Callers get the wrapper, not the delegate, so a clone or retry made from
                        // the callback stays wrapped.
                        callback.onResponse(CacheCall.this, response);
                    }
                }

                @Override
                public void onFailure(Call<T> call, final Throwable t) {
                    // With no callback, a failure is dropped and the cache is not read.
                    if (callback == null) {
                        return;
                    }
                    // Unlike execute, enqueue tries the cache for any Throwable, not just an
                    // IOException.
                    ioExecutor.execute(() -> {
                        Response<T> response;
                        try {
                            response = cached();
                        } catch (IOException e) {
                            // A failing cache read counts as nothing stored, so the caller sees
                            // the network error t.
                            response = null;
                        }
                        final Response<T> answer = response;
                        callbackExecutor.execute(() -> {
                            if (answer != null) {
                                callback.onResponse(CacheCall.this, answer);
                            } else {
                                callback.onFailure(CacheCall.this, t);
                            }
                        });
                    });
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @SuppressWarnings("MethodDoesntCallSuperMethod")
        @Override
        public Call<T> clone() {
            // The clone keeps the converter, so it stays cacheable like the original.
            return new CacheCall<>(delegate.clone(), converter);
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }
}
