/*
 * Tests ApiClient's Retrofit setup against a local MockWebServer. A POST is checked for common
 * fields, a timestamp and an encoded payload. The other tests cover a @Cacheable GET served from
 * cache until cleared, and a per-method read timeout from @Timeout2. The last test routes a
 * service host through the mock server as an HTTP proxy to check cookie handling and reply
 * decoding. Each test starts the server and calls ApiClient.init first; tearDown clears the proxy
 * properties and the cache, because both would otherwise carry into later tests.
 */
package com.pelrizo.support.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrizo.gameshell.api.MainApi;
import com.pelrizo.support.data.cache.Cacheable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.config.remote.ConfigApi;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Host(releaseUrl = "https://cached.example/")
    interface CachedApi {
        /**
         * Marks items as cacheable; the cache test shows a second call answered after the server
         * is gone.
         */
        @Cacheable
        @GET("items")
        Call<String> items();

        /**
         * A 300 ms read timeout for this method only, far below the 3 s body delay the timeout
         * test uses.
         */
        @Timeout2(readTimeout = 300)
        @GET("slow")
        Call<String> slow();
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        // The server must be started before init, because its URL becomes the base URL.
        server.start();
        ApiClient.init(new ApiConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setBaseUrl(server.url("/").toString())
                .build());
    }

    @After
    public void tearDown() throws IOException {
        // Proxy properties are JVM-wide, so they are removed here or they would route every later
        // test's traffic.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ApiClient.clearCache();
        server.shutdown();
    }

    @Test
    public void postCarriesCommonFieldsTimestampAndPayload() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));

        // Enqueued with a null callback; the test checks only what the server received, not the
        // response.
        ApiClient.createService(MainApi.class)
                .tick("com.example.game", Collections.singletonMap("tddid", "t-1")).enqueue(null);

        // Waits up to 5 seconds, since the call runs asynchronously.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl url = request.getRequestUrl();
        assertEquals("/common/tick", url.encodedPath());
        String timestamp = url.queryParameter("timestamp");
        String form = request.getBody().readUtf8();
        // The form body is parsed as a query string by putting it after a dummy URL.
        HttpUrl fields = HttpUrl.get("http://x/?" + form);
        // The same timestamp must appear in the URL query and in the form fields.
        assertEquals(timestamp, fields.queryParameter("timestamp"));
        // dcne is Base64 of a UTF-8 JSON object that merges the call's arguments with common
        // fields.
        String dcne = new String(Base64.decode(fields.queryParameter("dcne"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        JsonObject payload = JsonParser.parseString(dcne).getAsJsonObject();
        assertEquals("com.example.game", payload.get("bundle").getAsString());
        assertEquals("t-1", payload.get("tddid").getAsString());
        assertEquals("Android", payload.get("_os").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), payload.get("_bundle").getAsString());
        // The payload's timestamp also matches the one in the URL, so all three copies agree.
        assertEquals(timestamp, payload.get("timestamp").getAsString());
    }

    @Test
    public void cacheableGetAnswersFromCacheUntilCleared() throws Exception {
        CachedApi api = ApiClient.createService(CachedApi.class);
        server.enqueue(new MockResponse().setBody("stored"));

        assertEquals("stored", api.items().execute().body());
        // With the server stopped, the only way the next call can succeed is from the cache.
        server.shutdown();
        assertEquals("stored", api.items().execute().body());

        // After clearing, the call has to reach the stopped server, so an IOException is expected.
        ApiClient.clearCache();
        try {
            api.items().execute();
            fail("nothing is cached any more");
        } catch (IOException expected) {
        }
    }

    @Test
    public void timeoutAnnotationShortensTheRead() throws Exception {
        // The body arrives after 3 s, well past the 300 ms read timeout on slow.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(3, TimeUnit.SECONDS));
        try {
            ApiClient.createService(CachedApi.class).slow().execute();
            fail("the read outlasts its 300 ms");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void serviceHostKeepsAuthCookieAndDecodesReplies() throws Exception {
        // Routing through the mock server as a proxy lets the client keep the real service host
        // name in its requests.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ApiClient.init(new ApiConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setBaseUrl("http://api.service.example/")
                .build());
        ConfigApi api = ApiClient.createService(ConfigApi.class);
        // The first reply sets the auth cookie, the second overwrites it with "deleted", and the
        // third sets nothing.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "wzr_auth=abc; Path=/").setBody(encode("{\"code\":0}")));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "wzr_auth=deleted; Path=/").setBody(encode("second")));
        server.enqueue(new MockResponse().setBody(encode("third")));

        // The reply body is decoded back to the plain text that encode produced.
        assertEquals("{\"code\":0}", api.getConfig("group").execute().body());
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertEquals("second", api.getConfig("group").execute().body());
        // The cookie from the first reply is sent on the second request.
        assertEquals("wzr_auth=abc", server.takeRequest().getHeader("Cookie"));
        api.getConfig("group").execute();
        // After the cookie was set to "deleted", the third request carries no Cookie header at
        // all.
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    /** The service hosts' encoding: every byte inverted, then Base64. */
    private static String encode(String text) {
        // Inverts each UTF-8 byte before Base64. For example, "A" is 0x41, which becomes 0xBE.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ~bytes[i];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
