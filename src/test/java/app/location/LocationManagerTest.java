/*
 * Tests LocationManager by feeding fixes straight into its private location listener, read by
 * reflection. A good fix is handed once to every waiting callback, cached in LocationCache and
 * published on the EventBus. Bad fixes fail the waiting callbacks at once, and errors fail them on
 * the fifth in a row. The manager's state field is checked after each step: 1 after a good fix, 2
 * after fewer than five errors, 3 after a failure.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Counts LocationEvent posts; the test registers itself on the default EventBus around each
     * test.
     */
    private int events;

    @Subscribe
    public void onLocation(LocationEvent event) {
        events++;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private LocationManager.LocationCallback callback(String name) {
        return new LocationManager.LocationCallback() {
            @Override
            public void onLocationSuccess(AMapLocation location) {
                heard.add(name + ":" + location.getCity());
            }

            @Override
            public void onLocationFailed() {
                heard.add(name + ":failed");
            }
        };
    }

    /**
     * Builds a fix with the given coordinates and names; the city code is the same in every fix
     * because no test varies it.
     */
    private static AMapLocation fix(double lat, double lng, String city, String district) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCity(city);
        location.setDistrict(district);
        location.setCityCode("0571");
        return location;
    }

    /**
     * A fix carrying a nonzero error code and no coordinates or names.
     */
    private static AMapLocation error() {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(12);
        return location;
    }

    /** The AMap client's listener, which the SDK calls with each result. */
    private static AMapLocationListener receiver(LocationManager manager) throws Exception {
        Field field = LocationManager.class.getDeclaredField("receiver");
        field.setAccessible(true);
        return (AMapLocationListener) field.get(manager);
    }

    @Test
    public void goodFixIsCachedPublishedAndHeardOnce() throws Exception {
        LocationManager manager = LocationManager.getInstance(app);
        manager.startLocation(callback("a"));
        // Two callbacks waiting at once both hear the first good fix.
        manager.startLocation(callback("b"));
        receiver(manager).onLocationChanged(fix(30.25, 120.16, "Hangzhou", "Xihu"));
        // The second fix reaches no callback, since each was already answered. It still updates
        // the cache and is published, giving two events.
        receiver(manager).onLocationChanged(fix(31.23, 121.47, "Shanghai", "Huangpu"));

        assertEquals(List.of("a:Hangzhou", "b:Hangzhou"), heard);
        assertEquals(1, manager.state);
        assertEquals("Shanghai", LocationCache.getCity(app));
        assertEquals(31.23, LocationCache.getLatitude(app), 0);
        LocationData data = LocationCache.getLocationLiveData(app).getValue();
        assertNotNull(data);
        assertEquals("Shanghai", data.city);
        // The live data keeps coordinates as text, so 121.47 reads back as "121.47".
        assertEquals("121.47", data.longitude);
        assertEquals(2, events);
    }

    @Test
    public void badFixesFailTheWaitingCallbacks() throws Exception {
        LocationManager manager = LocationManager.getInstance(app);
        manager.startLocation(callback("zero"));
        // A zero latitude fails the fix, and so does one with no city and an empty district. Each
        // failure reaches only the callback then waiting.
        receiver(manager).onLocationChanged(fix(0, 120.16, "Hangzhou", null));
        manager.startLocation(callback("nameless"));
        receiver(manager).onLocationChanged(fix(30.25, 120.16, null, ""));
        assertEquals(List.of("zero:failed", "nameless:failed"), heard);
        assertEquals(3, manager.state);

        manager.startLocation(callback("errors"));
        // Four errors in a row leave the callback waiting, with state 2; the fifth fails it and
        // sets state 3.
        for (int i = 0; i < 4; i++) {
            receiver(manager).onLocationChanged(error());
        }
        assertEquals(2, heard.size());
        assertEquals(2, manager.state);
        receiver(manager).onLocationChanged(error());
        assertEquals("errors:failed", heard.get(2));
        assertEquals(3, manager.state);
    }

}
