/*
 * Shared test backend for the adp and ad tests. It answers every request by path prefix, points
 * ApiClient at the mock server, and prepares an AdpManager.Config with a new group key and fixed
 * uid and smdid suppliers. Tests build it, register replies, call start to fetch the group and
 * wait for it, and then use take to read recorded requests in the order they arrived.
 */
package com.pelrizo.support.adp;

import android.app.Application;
import android.provider.Settings;

import app.config.store.ConfigManager;
import app.config.store.ConfigManagerTest;

import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.data.ApiConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A local server for the backend, bid and report URLs: each path prefix gets its reply, others
 * "ok". start() points the client at it and starts AdpManager with a new online group holding the
 * given params.
 */
public final class AdpTestServer {
    /**
     * Counts instances, so each gets a new key (adp1, adp2, …) and one test's group values never
     * end another test's wait.
     */
    private static int groups;
    public final MockWebServer server;
    /**
     * Checked in HashMap order, so when two keys both prefix a path the reply used depends on that
     * order.
     */
    public final Map<String, MockResponse> replies = new HashMap<>();
    public final Application app = RuntimeEnvironment.getApplication();
    public final AdpManager.Config config = new AdpManager.Config();

    public AdpTestServer(MockWebServer server) {
        this.server = server;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, MockResponse> reply : replies.entrySet()) {
                    if (request.getPath().startsWith(reply.getKey())) {
                        return reply.getValue();
                    }
                }
                // Unmatched paths get a 200 reply with body "ok", so report URLs succeed without
                // setup.
                return new MockResponse().setBody("ok");
            }
        });
        // A device always has one; the host leaves it unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // The base URL is the server root, so every ApiClient service reaches this server.
        ApiClient.init(new ApiConfig.Builder().setContext(app).setBaseUrl(server.url("/").toString()).build());
        // Pre-increment makes the first instance's key adp1.
        config.setOnlineParamsGroupKey("adp" + ++groups);
        config.setUid(() -> "uid-1");
        config.setSmdid(() -> "smdid-1");
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public AdpTestServer reply(String path, String body) {
        replies.put(path, new MockResponse().setBody(body));
        return this;
    }

    /**
     * params must hold at least one key: keys().next() picks the first, and waiting on its value
     * confirms the fetch landed.
     */
    public void start(JSONObject params) throws Exception {
        reply("/app/config", ConfigManagerTest.configReply(params.toString()));
        AdpManager.INSTANCE.initConfig(app, config);
        String group = config.getOnlineParamsGroupKey();
        ConfigManager.getInstance().fetchConfig(app, group);
        String key = params.keys().next();
        ConfigManagerTest.await(() -> ConfigManager.getInstance().getValue(group, key) != null);
    }

    /** The next request to a path starting with prefix, passing over others; null after 3 s. */
    public RecordedRequest take(String prefix) throws InterruptedException {
        // Requests passed over are consumed and never returned by a later take, and each request
        // restarts the 3 s wait.
        for (RecordedRequest r; (r = server.takeRequest(3, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith(prefix)) {
                return r;
            }
        }
        return null;
    }
}
