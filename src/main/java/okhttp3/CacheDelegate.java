/*
 * Wraps one okhttp3.Cache so code outside the okhttp3 package can read, store and drop replies.
 * Every method forwards straight to that cache, and clearAll swallows the IOException that
 * evictAll may throw.
 */
package okhttp3;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.cache.CacheRequest;

/**
 * Opens okhttp3.Cache's package-private reads and writes to the data package, which stores replies
 * itself (CacheInterceptor) and reads them back (CacheCallAdapterFactory).
 */
public final class CacheDelegate {
    private final Cache cache;

    /**
     * Builds the single Cache this delegate forwards to, kept under directory and bounded by
     * maxSize bytes.
     */
    public CacheDelegate(File directory, long maxSize) {
        cache = new Cache(directory, maxSize);
    }

    /** The stored reply for the request, whatever its age, or null. */
    @Nullable
    public Response get(Request request) {
        return cache.get(request);
    }

    /**
     * Returns the cache's CacheRequest for writing the body, or null when the cache declines to
     * store the response.
     */
    @Nullable
    public CacheRequest put(Response response) {
        return cache.put(response);
    }

    public void remove(Request request) throws IOException {
        cache.remove(request);
    }

    /** Deletes every stored reply; a failure leaves what could not be deleted. */
    public void clearAll() {
        try {
            cache.evictAll();
        } catch (IOException ignored) {
            // Nothing more can be removed.
        }
    }
}
