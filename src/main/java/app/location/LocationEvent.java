/*
 * Posted on the default EventBus by LocationCache.saveLocation after each saved fix.
 */
package app.location;

import androidx.annotation.NonNull;

public class LocationEvent {

    public LocationEvent(@NonNull LocationData location) {

    }
}
