/*
 * Checks CrashHandler's handling of uncaught exceptions. It is installed over an existing default
 * handler and passes every exception on to it. The third JsonParseException here clears the
 * network cache. A Cacheable service is first called once against a MockWebServer so its reply is
 * cached. The server is then shut down, so once the cache is cleared the call can only end in an
 * IOException. Afterwards CrashPrefs' crash count is expected back at zero.
 */
package com.pelrizo.gameshell.common.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.JsonParseException;
import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.data.ApiConfig;
import com.pelrizo.support.data.Host;
import com.pelrizo.support.data.cache.Cacheable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Host(releaseUrl = "https://cached.example/")
    interface CachedApi {
        @Cacheable
        @GET("crash-items")
        Call<String> items();
    }

    /**
     * Saved so that tearDown can restore the JVM-wide default handler, which this test replaces
     * and later tests share.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void thirdJsonParseErrorInAMinuteClearsTheNetworkCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("cached"));
        server.start();
        ApiClient.init(new ApiConfig.Builder().setContext(app).setBaseUrl(server.url("/").toString()).build());
        CachedApi api = ApiClient.createService(CachedApi.class);
        api.items().execute();
        // From here on any call that reaches the network fails, so a successful call must have
        // been answered from the cache.
        server.shutdown();
        List<Throwable> previous = new ArrayList<>();
        // Records whatever CrashHandler passes on. It is set before install so that it is the
        // handler CrashHandler wraps.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        CrashHandler.install(app);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        // An exception that is not a JSON parse error does not count toward the cache clear.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException());
        handler.uncaughtException(Thread.currentThread(), new JsonParseException("1"));
        handler.uncaughtException(Thread.currentThread(), new JsonParseException("2"));
        // Two JSON parse errors leave the cache in place.
        assertEquals("cached", api.items().execute().body());
        handler.uncaughtException(Thread.currentThread(), new JsonParseException("3"));

        try {
            api.items().execute();
            fail("the cache is cleared");
        } catch (IOException expected) {
        }
        // All four exceptions, including the IllegalStateException, were passed on.
        assertEquals(4, previous.size());
        assertEquals(0, CrashPrefs.getCrashTimes(app));
    }
}
