/*
 * Checks that AdClickConfigReader reads values from a fetched online config group and turns the
 * stored ad_click_receive JSON into a run of show or skip decisions. ApiClient is pointed at a
 * MockWebServer. ConfigManagerTest's fetch helper serves each group reply and waits until the
 * store holds it, and then shouldShowAdClick is called again and again. Before every refetch the
 * main looper is idled past the group's 20 s window so that the group is fetched again.
 */
package com.pelrizo.gameshell.common;

import static app.config.store.ConfigManagerTest.configReply;
import static app.config.store.ConfigManagerTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;

import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.data.ApiConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdClickConfigReaderTest {
    @Rule public final MockWebServer server = new MockWebServer();

    /**
     * Each call moves the reader's progress on one step, so the list holds the decisions for
     * consecutive steps, starting where the last call left off.
     */
    private List<Boolean> decisions(int count) {
        List<Boolean> result = new ArrayList<>();
        for (int i = 0; i < count; i++) result.add(AdClickConfigReader.shouldShowAdClick());
        return result;
    }

    /**
     * Used as the fetch wait condition: it holds only once this group's ad_click_receive text has
     * reached the store, so a stale earlier value does not end the wait.
     */
    private static boolean stored(JSONObject group) {
        return group.optString("ad_click_receive").equals(AdClickConfigReader.getStoredString("ad_click_receive"));
    }

    @Test
    public void decidesFromStoredReceiveStepsAndProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiClient.init(new ApiConfig.Builder().setContext(app).setBaseUrl(server.url("/").toString()).build());
        // The shared config group may have been fetched by an earlier test: leave its 20 s window.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        JSONObject group = new JSONObject().put("fk_data_update_delay", "3000")
                .put("ad_click_receive", "{\"receive\":[2,4],\"videoClick\":\"0\"}");
        fetch(server, app, "tomhpsj", configReply(group.toString()), () -> stored(group));

        // getStoredString returns the value as text, just as it was sent.
        assertEquals("3000", AdClickConfigReader.getStoredString("fk_data_update_delay"));
        // Progress steps 1 to 5: only the listed steps show; past the last, videoClick decides.
        assertEquals(List.of(false, true, false, true, false), decisions(5));

        group.put("ad_click_receive", "{\"receive\":[7],\"videoClick\":\"1\"}");
        // 21 s passes the 20 s window, so fetch goes to the server rather than keeping the group
        // it already holds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        fetch(server, app, "tomhpsj", configReply(group.toString()), () -> stored(group));
        // Progress is not reset by the new config, so these are steps 6, 7 and 8: 6 is not listed,
        // 7 is listed, and 8 falls past the last listed step, where videoClick "1" shows.
        assertEquals(List.of(false, true, true), decisions(3));

        group.put("ad_click_receive", "not json");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        fetch(server, app, "tomhpsj", configReply(group.toString()), () -> stored(group));
        // At step 9, an ad_click_receive that cannot be parsed gives false.
        assertEquals(List.of(false), decisions(1));
    }
}
