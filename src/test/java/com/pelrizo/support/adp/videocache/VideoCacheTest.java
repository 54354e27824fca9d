/*
 * Robolectric tests for the video ad pool loaders against a mock ad backend. Each test builds
 * VideoAdModel objects for config keys and hands them to a VideoAdLoader or VideoNormalTask. It
 * waits on load callbacks, then calls showVideo and checks the exact order of strings that the
 * shared listener and callbacks appended to events. The backend config read by every test is set
 * in start. The static tap flag is reset after each test, so a click enabled in one test never
 * leaks into the next.
 */
package com.pelrizo.support.adp.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.config.store.ConfigManagerTest;

import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.adp.AdpTestServer;
import com.pelrizo.support.adp.callback.AdListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    /**
     * As a rule the server is started and shut down around each test, and start wraps it in the
     * backend helper.
     */
    @Rule public final MockWebServer server = new MockWebServer();
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    /**
     * Shared by the ad listener and every load callback, so one list holds the full
     * cross-component order that the assertions compare exactly.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only show, click, complete, close and error are recorded; the silent callbacks add nothing,
     * which keeps the expected lists short and exact.
     */
    private final AdListener listener = new AdListener() {
        public void onLoaded(AdRequest request) {
        }

        public void onSuccess() {
        }

        public void onComplete() {
            events.add("complete");
        }

        public void onShow() {
            events.add("show");
        }

        public void onClose(AdRequest request) {
            // The sid is included so a test can wait for one particular ad to finish, e.g. "close
            // a" for the va model.
            events.add("close " + request.getSid());
        }

        public void onError(String error) {
            events.add("error");
        }

        public void onSkippedVideo() {
        }

        public void onVideoBarClick() {
            events.add("click");
        }
    };
    private AdpTestServer backend;

    @Before
    public void start() throws Exception {
        backend = new AdpTestServer(server);
        // The va entry carries a cus URL on the mock server, so a click report can later be taken
        // from the /clicked path. The none entry has an empty sid, and the second test expects
        // showVideo to pass over it.
        backend.start(new JSONObject()
                .put("ad_cache_first_number_v1", "1")
                .put("va", "[{\"sid\":\"a\",\"or\":\"3\",\"cus\":[\"" + server.url("/clicked") + "\"]}]")
                .put("vb", "[{\"sid\":\"b\",\"or\":\"2\"}]")
                .put("none", "[{\"sid\":\"\",\"or\":\"1\"}]"));
    }

    @After
    public void stopTapping() {
        // tapWhilePlaying is static, so it stays set across tests unless cleared here.
        RewardVideoAD.tapWhilePlaying = false;
    }

    private VideoAdModel model(String key) {
        return new VideoAdModel(activity, key);
    }

    /**
     * Copies into an ArrayList, giving the loader a mutable list rather than the fixed one List.of
     * returns.
     */
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(List.of(items));
    }

    @Test
    public void loaderFillsThePoolAndShowsTheFirstReadyAd() throws Exception {
        VideoAdModel a = model("va");
        VideoAdModel b = model("vb");
        // The upload entry records the key when one is given, otherwise the list size. So "upload
        // 2" is a whole-pool report for two videos, and "upload va" is a report for a single key.
        VideoAdLoader loader = new VideoAdLoader(new VideoAdLoader.LoadCallback() {
            public void loadEnd() {
                events.add("loadEnd");
            }

            public void uploadCacheAdInfo(String albumId, List<? extends VideoAdModel> videos, boolean isSetLoad) {
                events.add("upload " + (albumId != null ? albumId : videos.size()));
            }
        });
        loader.initVideoAdData(activity, list(a, b));
        // Waits for the first batch to finish before checking that both models became ready.
        ConfigManagerTest.await(() -> events.contains("loadEnd"));
        assertTrue(a.isLoaded() && b.isLoaded());

        // With tapping on, the played ad reports a click, which puts "click" between show and
        // complete and hits the cus URL.
        RewardVideoAD.tapWhilePlaying = true;
        assertSame(a, loader.showVideo(listener));
        ConfigManagerTest.await(() -> events.contains("close a"));
        // Pins the full order: load end, pool report, then show, click and complete for ad a, its
        // key report, and finally its close.
        assertEquals(List.of("loadEnd", "upload 2", "show", "click", "complete", "upload va", "close a"), events);
        // A shown ad is consumed and no longer counts as ready.
        assertFalse(a.isLoaded());
        assertNotNull(backend.take("/clicked"));

        // A show that comes while the default refresh loads waits for that batch.
        assertSame(b, loader.showVideo(listener));
        // Both models have now been shown, so the default refresh reloads from an empty pool.
        ConfigManagerTest.await(() -> events.contains("close b"));
        loader.loadDefaultAd();
        // While that refresh is loading, showVideo returns null instead of an ad.
        assertNull(loader.showVideo(listener));
        ConfigManagerTest.await(() -> a.isLoaded() && b.isLoaded());
        // After the batch finishes, both models are ready again and the loader reports no loop
        // running.
        assertFalse(loader.isLooper());
    }

    /**
     * Builds a fresh task whose callback records first-load ends and cache reports in the same
     * format as the loader test. Start and end events are ignored.
     */
    private VideoNormalTask normalTask() {
        return new VideoNormalTask(new VideoNormalTask.LoadCallback() {
            public void firstLoadEnd() {
                events.add("firstLoadEnd");
            }

            public void loadStart() {
            }

            public void loadEnd() {
            }

            public void uploadCacheAdInfo(String adKey, List<? extends VideoAdModel> cacheInfo, boolean first) {
                events.add("upload " + (adKey != null ? adKey : cacheInfo.size()));
            }
        });
    }

    @Test
    public void normalTaskFallsBackToTheRevealAdOnceAndHoldsToTheOnlineCounts() throws Exception {
        // The model with the empty sid is placed first, so the task must fall back to the va model
        // behind it.
        VideoAdModel none = model("none");
        VideoAdModel reveal = model("va");
        VideoNormalTask task = normalTask();
        task.initVideoAdData(activity, list(none, reveal));
        ConfigManagerTest.await(() -> events.contains("firstLoadEnd"));
        assertSame(reveal, task.showVideo(listener));
        ConfigManagerTest.await(() -> events.contains("close a"));
        // Only the first six events are compared, so anything recorded after the close does not
        // affect the result.
        assertEquals(List.of("firstLoadEnd", "upload 1", "show", "complete", "upload va", "close a"), events.subList(0, 6));
        // The fallback is used once; a second show finds no ready ad and returns null.
        assertNull(task.showVideo(listener));

        // One ad per batch, and loading stops once one ready ad stands first.
        VideoAdModel a = model("va");
        VideoAdModel b = model("vb");
        // A second task is started on the same events list, so the wait below counts two
        // first-load ends instead of one.
        normalTask().initVideoAdData(activity, list(a, b, model("vb")));
        ConfigManagerTest.await(() -> Collections.frequency(events, "firstLoadEnd") == 2);
        // The entry right after this task's first-load end reports a single cached ad.
        assertEquals("upload 1", events.get(events.lastIndexOf("firstLoadEnd") + 1));
        // Only the first model loaded; b stayed unloaded because loading stopped once a ready ad
        // stood first.
        assertTrue(a.isLoaded());
        assertFalse(b.isLoaded());
    }
}
