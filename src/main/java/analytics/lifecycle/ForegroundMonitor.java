/*
 * Tracks whether the app is in the foreground by keeping a weak reference to the most recently
 * resumed activity, and tells listeners about changes through a handler on the main looper.
 * Entering the foreground posts a notification immediately, while leaving delays it by
 * stateChangeDelayMillis. Any state change that happens while a notification is still pending
 * removes that message and posts nothing. Example: a pause at 0 s schedules a message for 30 s,
 * and a resume at 5 s cancels it, so listeners hear nothing. Listeners always run on the main
 * thread.
 */
package analytics.lifecycle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrizo.support.utils.utils.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ForegroundMonitor {

    /**
     * Delay in milliseconds, applied only to the transition out of the foreground.
     */
    private int stateChangeDelayMillis = 30000;
    /**
     * A weak reference, so a resumed activity that is never paused can still be garbage collected.
     */
    private Reference<Activity> activityRef;
    private Set<ForegroundListener> listeners = new HashSet<>();
    private ForegroundState state = ForegroundState.NOT_IN_FOREGROUND;
    private ForegroundHandler handler = new ForegroundHandler(Looper.getMainLooper());

    private void scheduleNotification() {
        if (handler.hasMessages(ForegroundHandler.MESSAGE_UPDATE_STATE)) {
            Logger.debug("Validation Failed: Throwing out app foreground state change notification");
            handler.removeMessages(ForegroundHandler.MESSAGE_UPDATE_STATE);
        } else {
            if (state == ForegroundState.IN_FOREGROUND) {
                handler.sendEmptyMessage(ForegroundHandler.MESSAGE_UPDATE_STATE);
            } else {
                handler.sendEmptyMessageDelayed(ForegroundHandler.MESSAGE_UPDATE_STATE, stateChangeDelayMillis);
            }
        }
    }

    private void updateState() {
        ForegroundState oldState = state;
        // An activity that has already been collected counts as not in the foreground.
        boolean inForeground = activityRef != null && activityRef.get() != null;
        state = inForeground ? ForegroundState.IN_FOREGROUND : ForegroundState.NOT_IN_FOREGROUND;
        // Schedules only on a real transition, so a repeated resume while in the foreground posts
        // nothing.
        if (state != oldState) {
            scheduleNotification();
        }
    }

    private class ForegroundHandler extends Handler {
        private static final int MESSAGE_UPDATE_STATE = 1;

        private ForegroundHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_STATE: {
                    Logger.debug("App just changed foreground state to: " + state);
                    // Reads the state field at delivery time, not the value it held when the
                    // message was scheduled.
                    notifyListeners(state);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }

        }
    }

    private void notifyListeners(ForegroundState state) {
        Logger.debug("Notifying subscribers that app just entered state: " + state);
        for (ForegroundListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public interface ForegroundListener {
        void onStateChanged(ForegroundState newState);
    }

    public enum ForegroundState { IN_FOREGROUND, NOT_IN_FOREGROUND }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created lazily on first getInstance, and the JVM's class
         * initialization makes this thread-safe.
         */
        public static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }

    public static ForegroundMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void onActivityPaused(Activity activity) {
        // A pause from any activity other than the last resumed one is ignored. This covers
        // activity B resuming before activity A pauses, which keeps the app in the foreground.
        if (activityRef != null && activity == activityRef.get()) {
            activityRef.clear();
            activityRef = null;
        }
        updateState();
    }

    public void onActivityResumed(Activity activity) {
        if (activityRef != null) {
            // The old reference is dropped because only the most recently resumed activity is
            // tracked.
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
        updateState();
    }

    private ForegroundMonitor() {
        // Cannot be instantiated
    }
}
