/*
 * Static facade that routes activity lifecycle calls and named events to one AnalyticsDelegate,
 * while feeding resume and pause calls into ForegroundMonitor. onResume and onPause update the
 * monitor first, then forward to the delegate if one is set. Foreground changes reach the delegate
 * through a listener registered when this class is initialized. Until init supplies a delegate,
 * track drops events entirely and lifecycle calls only update the monitor.
 */
package analytics.lifecycle;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.pelrizo.support.utils.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {
    /**
     * Set at most once by init; every forwarding path checks hasDelegate first, so calls made
     * before init are ignored rather than failing.
     */
    private static AnalyticsDelegate delegate;
    static {
        new HashMap<>();
        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    private static final List<EventListener> eventListeners;
    static {
        // Copy-on-write lets listeners be added while notifyListeners is iterating, without a
        // ConcurrentModificationException.
        eventListeners = new CopyOnWriteArrayList<>();
    }

    private static final ForegroundMonitor.ForegroundListener foregroundListener = new ForegroundMonitor.ForegroundListener() {
        @Override
        public void onStateChanged(ForegroundMonitor.ForegroundState newState) {
            // Foreground changes delivered before init are lost, not queued for a later delegate.
            if (Analytics.hasDelegate())
                Analytics.delegate.onForegroundChanged(newState);
        }
    };
    static {
        // Registration runs once, the first time Analytics is initialized, so the monitor's
        // listener set holds this listener at most once.
        ForegroundMonitor.getInstance().addListener(foregroundListener);
    }

    public static boolean hasDelegate() {
        return delegate != null;
    }

    public static void init(Context context, @NonNull AnalyticsDelegate delegate) {
        // The first delegate wins, and later init calls are ignored silently.
        if (Analytics.delegate == null)
            Analytics.delegate = delegate;
    }

    public static void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    private static void notifyListeners(String eventName, Map<String, ?> additionalAttributes) {
        for (EventListener eventListener : eventListeners) {
            eventListener.onEvent(eventName, additionalAttributes);
        }
    }

    public static void onPause(Activity context) {
        if (context == null) {
            Logger.debug("unexpected null context in onPause");
            return;
        }

        // The monitor is updated even without a delegate, so foreground tracking starts before
        // init.
        ForegroundMonitor.getInstance().onActivityPaused(context);
        if (Analytics.hasDelegate())
            Analytics.delegate.onPause(context);
    }

    public static void track(Context context, String eventName, HashMap<String, ?> additionalAttributes) {
        if (context == null) {
            Logger.debug("unexpected null context in onReg");
            return;
        }

        if (Analytics.hasDelegate()) {
            // Listeners hear the event before the delegate, and only when a delegate exists.
            notifyListeners(eventName, additionalAttributes);
            Analytics.delegate.track(context, eventName, additionalAttributes);
        }
    }

    public static void onResume(Activity context) {
        if (context == null) {
            Logger.debug("unexpected null context in onResume");
            return;
        }


        ForegroundMonitor.getInstance().onActivityResumed(context);
        if (hasDelegate())
            delegate.onResume(context);
    }
}
