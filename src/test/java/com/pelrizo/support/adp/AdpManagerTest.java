/*
 * Checks AdpManager's start, its activity tracking and its screen-on refresh against
 * AdpTestServer. Each test swaps in a fresh config whose listener records foreground and
 * background events and which ignores the Launcher activity. initConfig keeps an existing
 * first-use time and fetches the group from /app/config after a delay. Moving between activities
 * reports foreground to the listener and to /stat/appAwake, with the Android id inside a Base64
 * dcne form field.
 */
package com.pelrizo.support.adp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.pelrizo.support.adp.callback.AppStateListener;
import com.pelrizo.support.adp.store.UserStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdpManagerTest {
    /**
     * Listed as ignored, so its own start and stop produce no events.
     */
    public static class Launcher extends Activity {
    }

    @Rule public final MockWebServer server = new MockWebServer();
    private AdpTestServer backend;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() {
        backend = new AdpTestServer(server);
        backend.config.setIgnoreActivity(List.of(Launcher.class.getName()));
        backend.config.setListener(new AppStateListener() {
            @Override
            public void onAppBackground() {
                events.add("background");
            }

            @Override
            public void onAppForeground(Activity activity) {
                events.add("foreground " + activity.getClass().getSimpleName());
            }
        });
        // The app's start has already run initConfig: only the config is swapped here.
        AdpManager.INSTANCE.setConfig(backend.config);
    }

    private void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initKeepsTheFirstUseAndFetchesTheGroupAfterADelay() throws Exception {
        // The app's earlier start already stored a first-use time.
        assertTrue(UserStore.INSTANCE.getNewUserTodayTime() > 0);
        UserStore.INSTANCE.setNewUserTodayTime(5);
        AdpManager.INSTANCE.initConfig(backend.app, backend.config);
        // Calling initConfig again leaves the stored time as it was.
        assertEquals(5, UserStore.INSTANCE.getNewUserTodayTime());

        // Nothing is fetched by 1.1 s, but by 1.3 s the group request has gone out, so the delay
        // lies between them.
        later(1100);
        assertEquals(0, server.getRequestCount());
        later(200);
        String form = backend.take("/app/config").getBody().readUtf8();
        assertTrue(form.startsWith("timestamp="));
    }

    @Test
    public void returnsAndLeavesAreReportedButIgnoredPagesAreNot() throws Exception {
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        // Launcher is ignored, so reaching resumed records nothing.
        assertEquals(List.of(), events);

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        launcher.pause().stop();
        // The foreground event for the plain Activity appears once the ignored Launcher has
        // stopped.
        assertEquals(List.of("foreground Activity"), events);
        String form = backend.take("/stat/appAwake").getBody().readUtf8();
        // The form body is read as a query string to pull out dcne.
        String dcne = HttpUrl.get("http://x/?" + form).queryParameter("dcne");
        // dcne decodes as Base64 to text that holds the ANDROID_ID set by AdpTestServer.
        assertTrue(new String(Base64.decode(dcne, Base64.NO_WRAP)).contains("\"aid\":\"android-1\""));

        page.pause().stop();
        // With the last page stopped, the app counts as in the background.
        assertEquals(List.of("foreground Activity", "background"), events);
    }

    @Test
    public void screenOnRefreshesTheGroup() throws Exception {
        backend.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling runs the broadcast receiver on the main looper, and it sends a new group request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.take("/app/config") != null);
    }
}
