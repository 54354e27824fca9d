/*
 * Observer that Analytics calls with each tracked event's name and attributes.
 */
package analytics.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface EventListener {
    void onEvent(@NonNull String eventName, @Nullable Map<String, ?> additionalAttributes);
}
