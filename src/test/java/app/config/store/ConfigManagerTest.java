/*
 * Tests ConfigManager, a shared singleton that fetches a named group of config values over
 * ApiClient, stores them and answers loadConfig callbacks. Replies come from MockWebServer and the
 * main looper is run by hand, so await polls until the stored values change. Fetches for a group
 * are throttled for 20 seconds, so later() moves the fake clock past that window before each new
 * fetch. fetch, await and configReply are public for use by other test classes.
 */
package app.config.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.sdk.b.a.Vlog;
import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.data.ApiConfig;
import com.pelrizo.support.utils.utils.Logger;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @Rule public final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConfigManager manager = ConfigManager.getInstance();

    @Before
    public void pointAtServer() {
        // Lets the app start's delayed config fetch go before the server takes the test's calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Every request made from here on goes to this test's MockWebServer.
        ApiClient.init(new ApiConfig.Builder().setContext(app).setBaseUrl(server.url("/").toString()).build());
    }

    public static String configReply(String json) throws Exception {
        // Builds a success reply: code 0, with the JSON passed through Vlog.i and placed under
        // data.config, the shape the manager stores.
        return new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("config", Vlog.i(null, json))).toString();
    }

    /** Fetches the group with the given reply, running the main thread until done holds. */
    public static void fetch(MockWebServer server, Context app, String group, String reply, BooleanSupplier done)
            throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        ConfigManager.getInstance().fetchConfig(app, group);
        await(done);
    }

    /** Runs the main thread until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds of real time, idling the main looper
        // each round so posted callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** True once the reply's error is logged: the reply has been handled. */
    private static boolean errorLogged() {
        // Only entries that carry a throwable count, so ordinary log lines do not end the wait.
        return ShadowLog.getLogsForTag("WZR-LOG").stream().anyMatch(log -> log.throwable != null);
    }

    private void later() {
        // 21 seconds clears the 20-second fetch throttle for a group.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }

    @Test
    public void loadConfigAnswersStoredGroupAndFetchReplacesIt() throws Exception {
        List<Map<String, String>> answers = new ArrayList<>();
        server.enqueue(new MockResponse().setBody(configReply("{\"a\":\"1\",\"n\":2}")));
        manager.loadConfig(app, "job", answers::add);
        // The answer is posted rather than given at once. Once the looper runs it is the stored
        // group, still empty, while the fetch fills the store.
        assertTrue(answers.isEmpty());
        await(() -> "2".equals(manager.getValue("job", "n")));
        assertEquals(List.of(Map.of()), answers);
        String body = server.takeRequest().getBody().readUtf8();
        // The request body carries a dcne form field; its value, URL-decoded and passed to Vlog.d,
        // must name the group under key.
        String form = Vlog.d(null, URLDecoder.decode(body.substring(body.indexOf("dcne=") + 5), "UTF-8"));
        assertTrue(form.contains("\"key\":\"job\""));

        later();
        server.enqueue(new MockResponse().setBody(configReply("{\"b\":\"x\"}")));
        manager.loadConfig(app, "job", answers::add);
        await(() -> "x".equals(manager.getValue("job", "b")));
        // The second answer is what the first fetch stored. The new reply replaces the group
        // wholesale, so a is gone.
        assertEquals(Map.of("a", "1", "n", "2"), answers.get(1));
        assertNull(manager.getValue("job", "a"));
    }

    @Test
    public void fetchPostsOncePerGroupEvery20Seconds() throws Exception {
        fetch(server, app, "throttled", configReply("{\"a\":\"1\"}"), () -> manager.getValue("throttled", "a") != null);
        List<Map<String, String>> answers = new ArrayList<>();
        manager.loadConfig(app, "throttled", answers::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        // Within the 20-second window, loadConfig answers from the store without posting again.
        assertEquals(List.of(Map.of("a", "1")), answers);
        manager.fetchConfig(app, "throttled");
        // This fetch at 19 seconds is also inside the window and sends nothing. Two more seconds
        // pass it, so the next fetch posts, making two requests in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fetch(server, app, "throttled", configReply("{\"a\":\"2\"}"), () -> "2".equals(manager.getValue("throttled", "a")));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void otherCodeDeletesGroupAndBadBodyChangesNothing() throws Exception {
        fetch(server, app, "group", configReply("{\"a\":\"1\"}"), () -> manager.getValue("group", "a") != null);
        Logger.enable();
        try {
            later();
            fetch(server, app, "group", "not json", ConfigManagerTest::errorLogged);
            // A body that is not JSON is logged as an error and leaves the stored values as they
            // were.
            assertEquals("1", manager.getValue("group", "a"));
        } finally {
            // Turned off in finally, so a failing assertion still restores it.
            Logger.enabled = false;
        }
        later();
        // A reply whose code is not 0 deletes the stored group, so a reads back as null.
        fetch(server, app, "group", "{\"code\":1}", () -> manager.getValue("group", "a") == null);
    }
}
