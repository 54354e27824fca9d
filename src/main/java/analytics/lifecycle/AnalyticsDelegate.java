/*
 * Receives the lifecycle callbacks, foreground changes and tracked events that Analytics forwards
 * to its single delegate.
 */
package analytics.lifecycle;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public interface AnalyticsDelegate {
    void onForegroundChanged(ForegroundMonitor.ForegroundState newState);
    void onResume(Activity context);
    void onPause(Activity context);
    void track(Context context, String eventName, HashMap<String, ?> additionalAttributes);
}
