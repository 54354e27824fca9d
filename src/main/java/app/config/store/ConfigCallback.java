/*
 * Receives a config group's stored key-value map on the main thread.
 */
package app.config.store;

import java.util.Map;

public interface ConfigCallback {
    void onLoaded(Map<String, String> config);
}
