/*
 * Sends each request down the chain first, then decides whether to store its response. Only GET
 * requests whose URL carries none of the bypass query parameters qualify, and a request tagged
 * with a Retrofit Invocation qualifies only if its method has the Cacheable annotation. A
 * qualifying response with a body has its Vary headers removed and is offered to the CacheDelegate
 * through putIfCacheable. If that returns a CacheRequest, cacheResponse swaps in a body that
 * copies every byte the caller reads into the cache entry. The entry is therefore completed only
 * when the caller reads the body to its end.
 */
package com.pelrizo.support.data.cache;

import retrofit2.Invocation;

import com.pelrizo.support.utils.utils.Logger;
import com.pelrizo.support.utils.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheDelegate;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

/**
 * 将GET请求的响应写入缓存；带调用信息的请求须有Cacheable注解才缓存
 */
public class CacheInterceptor implements Interceptor {

    /**
     * Store handed to putIfCacheable; when it is null, putIfCacheable returns null and no entry is
     * ever written.
     */
    private CacheDelegate cache;
    /**
     * Query parameter names checked by isBypassed; a request whose value for any of them passes
     * StringUtils.hasLength is not cached.
     */
    private String bypassParams[];

    public CacheInterceptor(CacheDelegate cache, String[] bypassParams) {
        this.cache = cache;
        this.bypassParams = bypassParams;
    }

    /**
     * Returns the response unchanged when there is no entry to write or the entry has no body
     * sink. Otherwise it returns a copy whose body reads through cacheWritingSource, so the cache
     * is filled as the caller consumes the body rather than here.
     */
    private Response cacheResponse(final CacheRequest cacheRequest, Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }
        Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }
        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);
        Source cacheWritingSource = new Source() {
            // Makes sure the entry is committed or aborted only once, by whichever comes first of
            // end of stream, read failure or close.
            boolean closed;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead;
                try {
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    // A failed network read leaves a partial entry, so the entry is aborted before
                    // the error is rethrown.
                    if (!closed) {
                        closed = true;
                        cacheRequest.abort(); // Failed to write a complete cache response.
                    }
                    throw e;
                }
                if (bytesRead == -1) {
                    if (!closed) {
                        closed = true;
                        cacheBody.close(); // The cache response is complete!
                    }
                    return -1;
                }
                // The new bytes sit at the tail of sink, which may already hold earlier data. For
                // example, with 100 bytes already buffered and 50 just read, the bytes from offset
                // 100 for length 50 are copied into the cache buffer.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                // Pushes whole segments to the cache sink now, so the cached copy does not pile up
                // in memory until close.
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override
            public void close() throws IOException {
                // Closing before the end tries to drain the rest of the body within 100 ms so the
                // entry can still complete; if draining fails, the partial entry is aborted.
                if (!closed && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                    closed = true;
                    cacheRequest.abort();
                }
                source.close();
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }
        };

        // Keeps the original Content-Type and Content-Length so callers see the same body metadata
        // as before.
        return response.newBuilder()
                .body(new RealResponseBody(response.headers().get("Content-Type"), HttpHeaders.contentLength(response.headers()),
                        Okio.buffer(cacheWritingSource)))
                .build();
    }

    /**
     * Returns the entry to write, or null when there is no store or CacheStrategy rejects the
     * response and request pair. In the rejected case, a method that invalidates the cache also
     * evicts any stored entry, and write errors from that eviction are ignored.
     */
    private CacheRequest putIfCacheable(Response response, Request request, CacheDelegate responseCache)
            throws IOException {
        if (responseCache == null) {
            return null;
        }
        if (!CacheStrategy.isCacheable(response, request)) {
            if (HttpMethod.invalidatesCache(request.method())) {
                try {
                    responseCache.remove(request);
                } catch (IOException ignored) {
                    // The cache cannot be written.
                }
            }
            return null;
        }

        return responseCache.put(response);
    }

    /**
     * Example: with bypassParams {"id"}, a URL ending in ?id=5 is bypassed, while one ending in
     * ?page=2 is not.
     */
    static boolean isBypassed(Request request, String[] bypassParams) {
        for (String bypass : bypassParams) {
            if (StringUtils.hasLength(request.url().queryParameter(bypass))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request oldRequest = chain.request();
        Request request = oldRequest;
        // Copy of the URL taken before the call proceeds; it is set on the request attached to the
        // stored response.
        HttpUrl cloneUrl = oldRequest.url().newBuilder().build();

        // The network call always happens, and caching only decides what to do with its response.
        Response response = chain.proceed(request);


        // 不是get请求 或者 携带有id等实体参数的接口 不做缓存
        boolean cacheable = request.method().equals("GET") && !isBypassed(request, bypassParams);

        // 排除非Cacheable注解请求
        if (cacheable) {
            Invocation invocation = request.tag(Invocation.class);
            // Requests without this tag stay cacheable. Tagged ones are cached only if the element
            // from method() carries Cacheable.
            if (invocation != null) {
                cacheable = invocation.method().getAnnotation(Cacheable.class) != null;
            }
        }

        // HttpHeaders.hasBody filters out responses with nothing to store, such as HEAD replies
        // and 204 or 304 statuses.
        if (cacheable && HttpHeaders.hasBody(response)) {
            try {
                Headers.Builder builder = response.headers().newBuilder();
                // Removing Vary means the stored entry carries no Vary header at all.
                builder.removeAll("Vary");

                Response strippedResponse = response.newBuilder()
                        .headers(builder.build())
                        .request(oldRequest.newBuilder()
                                .url(cloneUrl)
                                .build())
                        .build();

                // Offer this request to the cache.
                CacheRequest cacheRequest = putIfCacheable(strippedResponse, request, cache);
                if (cacheRequest != null) {
                    Logger.debug("写入缓存成功");
                }

                // When no entry was created, cacheResponse hands back strippedResponse itself, so
                // the caller still gets the response without Vary.
                response = cacheResponse(cacheRequest, strippedResponse);
            } catch (Exception e) {
                // Any failure while setting up the entry is only printed. Because response is
                // reassigned only after success, the network response is returned as it came.
                e.printStackTrace();
            }
        }
        return response;
    }
}
