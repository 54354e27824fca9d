/*
 * Checks under Robolectric how Analytics forwards lifecycle calls and events to the reporter
 * installed first. Also checks that ForegroundMonitor reports entering the foreground at once but
 * leaving only after a delay. Both tests run on the main looper's fake clock, so idleFor decides
 * which delayed reports have fired.
 */
package analytics.lifecycle;

import static analytics.lifecycle.ForegroundMonitor.ForegroundState.IN_FOREGROUND;
import static analytics.lifecycle.ForegroundMonitor.ForegroundState.NOT_IN_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.pelrizo.gameshell.common.AnalyticsReporter;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final List<Object> seen = new ArrayList<>();

    @Before
    public void initWithReporter() {
        // Installs the reporter before each test, so a later init call meets an existing delegate.
        // The recorded calls are cleared so each test sees only its own.
        Analytics.init(RuntimeEnvironment.getApplication(), new AnalyticsReporter(false));
        MobclickAgent.calls.clear();
    }

    @Test
    public void firstDelegateIsKeptAndGetsLifecycleAndEvents() {
        // This second delegate must be ignored: the assertions below expect every call to reach
        // MobclickAgent and nothing to reach seen.
        Analytics.init(RuntimeEnvironment.getApplication(), new AnalyticsDelegate() {
            public void onForegroundChanged(ForegroundMonitor.ForegroundState newState) { seen.add(newState); }
            public void onResume(Activity context) { seen.add("resume"); }
            public void onPause(Activity context) { seen.add("pause"); }
            public void track(Context context, String eventName, HashMap<String, ?> attributes) { seen.add(eventName); }
        });
        Analytics.onResume(activity);
        Analytics.onPause(activity);
        Analytics.track(activity, "empty", new HashMap<>());
        Analytics.track(activity, "none", null);
        // Only the event with null attributes is recorded; the one with an empty map never reaches
        // MobclickAgent.
        assertEquals(List.of("onResume", "onPause", "onEvent:none:0"), MobclickAgent.calls);
        assertEquals(List.of(), seen);
    }

    @Test
    public void foregroundEntersAtOnceAndLeavesAfterDelay() {
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        // Resumes, pauses and waits past the delay, so the shared monitor starts out of the
        // foreground whatever earlier tests left, before the listener is added.
        monitor.onActivityResumed(activity);
        monitor.onActivityPaused(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        monitor.addListener(seen::add);

        Analytics.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(IN_FOREGROUND), seen);
        Analytics.onPause(activity);
        // At 29 seconds the leave report is still pending. Two more seconds pass the delay, which
        // therefore lies between 29 and 31 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(List.of(IN_FOREGROUND), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(IN_FOREGROUND, NOT_IN_FOREGROUND), seen);

        // A quick flip cancels the pending report.
        Analytics.onResume(activity);
        // No idle runs between these two calls. Since the enter report above needed an idle to
        // arrive, this pair leaves seen unchanged even after 31 seconds.
        Analytics.onPause(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of(IN_FOREGROUND, NOT_IN_FOREGROUND), seen);
    }
}
