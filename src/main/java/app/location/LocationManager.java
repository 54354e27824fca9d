/*
 * Runs AMap location attempts through a single process-wide instance and reports each result to
 * the callbacks queued for it. startLocation queues a callback and starts a client that keeps
 * delivering fixes, unless one is already running. LocationReceiver counts results, caches a good
 * fix through LocationCache, then notifies and stops, or waits for the next result. The state,
 * callbacks and client are shared and changed under lock.
 */
package app.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理类
 */
public class LocationManager {

    private static LocationManager instance;
    private List<LocationCallback> callbacks = new ArrayList<>();
    private final static Object lock = new Object();
    private AMapLocationClient locationClient;
    private LocationReceiver receiver;
    /**
     * 0 before any attempt, 2 while a client runs, 1 after a good fix, 3 after a failure, 4 when
     * stopped while still 2.
     */
    public int state;
    private Context context;
    private LocationManager(Context context) {
        this.context = context.getApplicationContext();
        receiver = new LocationReceiver();
    }

    /**
     * A fix still fails here when a coordinate is exactly 0 or both city and district are empty;
     * either way every queued callback is called once, then the list is cleared.
     */
    private void handleLocation(AMapLocation location) {
        synchronized (lock) {
            if (location == null ||
                    location.getLatitude() == 0 ||
                    location.getLongitude() == 0 || (
                    TextUtils.isEmpty(location.getCity()) && TextUtils.isEmpty(location.getDistrict()))) {
                notifyFailure();
                return;
            }
            if (callbacks != null) {
                for (int i = 0; i < callbacks.size(); i++) {
                    LocationCallback callback = callbacks.get(i);
                    callback.onLocationSuccess(location);
                }
                callbacks.clear();
            }
        }
    }

    /**
     * Unsynchronized; the first context passed supplies the application context, and later
     * arguments are ignored.
     */
    public static LocationManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new LocationManager(appContext);
        }
        return instance;
    }


    private void notifyFailure() {
        synchronized (lock) {
            state = 3;
            for (int i = 0; i < callbacks.size(); i++) {
                LocationCallback callback = callbacks.get(i);
                callback.onLocationFailed();
            }
            callbacks.clear();
        }
    }

    /**
     * Counts every receiver result since the last stop, good or bad.
     */
    private int retryCount;

    /**
     * Also runs after a failure, when state is already 3 and stays so; errors while releasing the
     * client are printed and the field is cleared anyway.
     */
    private void stopLocation() {
        synchronized (lock) {
            if (state == 2) {
                state = 4;
            }
            retryCount = 0;
            if (locationClient != null) {
                try {
                    locationClient.unRegisterLocationListener(receiver);
                    locationClient.onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            locationClient = null;
        }
    }

    /**
     * Null until getInstance has run; LocationCache falls back to it when given no context.
     */
    protected static Context getContext() {
        if (instance != null) {
            return instance.context;
        }
        return null;
    }

    /**
     * Does nothing while state is 2, so at most one client runs. Asks for repeated high-accuracy
     * fixes; the receiver stops after the first good fix or the fifth bad one. The callback waits
     * for the result of the running attempt, or of the one started here.
     */
    public void startLocation(LocationCallback callback) {

        synchronized (lock) {
            callbacks.add(callback);
            if (state == 2) {
                return;
            }
            state = 2;
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(false);
            // ms
            option.setInterval(2000);
            locationClient.setLocationListener(receiver);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }
    }

    private AMapLocation lastLocation;

    /**
     * 定位监听
     */
    private class LocationReceiver implements AMapLocationListener {
        /**
         * A good fix is cached before handleLocation checks it, so a fix that check rejects is
         * still saved. Four errors followed by a fifth make the callbacks fail and stop the
         * client.
         */
        @Override
        public void onLocationChanged(AMapLocation location) {
            retryCount += 1;
            if (location != null && location.getErrorCode() == 0) {
                lastLocation = location;
                state = 1;
                LocationCache.saveLocation(context, location);
                handleLocation(location);
                stopLocation();
            } else {
                if (retryCount >= 5) {
                    notifyFailure();
                    stopLocation();
                }
            }
        }
    }


    public interface LocationCallback {
        void onLocationSuccess(AMapLocation location);

        void onLocationFailed();
    }
}
