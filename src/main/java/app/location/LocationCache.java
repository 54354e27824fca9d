/*
 * Persists the latest AMap location fix in one lazily created PreferencesStore and republishes it
 * to in-process observers. saveLocation writes every field under its own key, then pushes a
 * LocationData to the shared LiveData and to changeLiveData, and posts a LocationEvent on the
 * default EventBus. getLocationLiveData builds its LiveData once and seeds it from the stored
 * keys, which the per-field getters read back one by one. Every read and write goes through
 * getPreferences, which builds the store on first use.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.amap.api.location.AMapLocation;
import com.pelrizo.support.utils.prefs.PreferencesStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位数据缓存
 */
public class LocationCache {

    /**
     * Gets each fix from saveLocation but is never seeded from storage, so it holds a value only
     * after a save in this process.
     */
    private static final MutableLiveData<LocationData> changeLiveData = new MutableLiveData<>();
    /**
     * Created on the first getLocationLiveData call under lock, then reused for the life of the
     * process.
     */
    private static MutableLiveData<LocationData> liveData;
    /**
     * Built once in getPreferences; contexts passed on later calls are not used.
     */
    private static PreferencesStore prefs;
    private final static Object lock = new Object();

    /**
     * The seed is null when no city code is stored, so observers see null until the first save;
     * otherwise all twelve fields are read back, e.g. a prior save with city code "021" yields a
     * LocationData rebuilt from every stored key.
     */
    @NonNull
    public static LiveData<LocationData> getLocationLiveData(Context context) {
        if (liveData == null) {
            synchronized (lock) {
                if (liveData == null) {
                    liveData = new MutableLiveData<>();
                    LocationData data = null;
                    String cityCode = getCityCode(context);
                    if (!TextUtils.isEmpty(cityCode)) {
                        data = new LocationData(getUpdateTime(context),
                                getCountry(context),
                                getProvince(context),
                                getCity(context),
                                getCityCode(context),
                                getDistrict(context),
                                getAdcode(context),
                                getAddress(context),
                                getStreet(context),
                                getPoiName(context),
                                getLatitudeString(context),
                                getLongitudeString(context));
                    }
                    // setValue works only on the main thread, so other threads post instead, and
                    // the value reaches the LiveData later on the main thread.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        liveData.setValue(data);
                    } else {
                        liveData.postValue(data);
                    }
                }
            }
        }
        return liveData;
    }

      /**
       * Missing text fields fall back differently: adcode, address, city code, latitude and
       * longitude give "", while country, province, city, district, street and POI name give null.
       */
      public static String getAdcode(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_adcode", "");
    }

    public static String getAddress(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_address", "");
    }

    @Nullable
    public static String getCity(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_city", null);
    }

    public static String getCityCode(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_city_code", "");
    }

    public static String getDistrict(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_district", null);
    }

    public static String getCountry(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_country", null);
    }

    public static String getLatitudeString(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_lat", "");
    }

    /**
     * Returns 0 both when nothing is stored and when the text fails to parse: "31.23" gives 31.23,
     * "abc" gives 0.
     */
    public static double getLatitude(Context context) {
        String s = getLatitudeString(context);
        if (TextUtils.isEmpty(s)) {
            return 0D;
        }
        try {
            return Double.parseDouble(s);
        } catch (Throwable e) {
            return 0;
        }
    }

    
    /**
     * A null context returns 0 without touching storage, while the other getters fall back to
     * LocationManager's context through getPreferences; 0 also means no fix has been saved yet.
     */
    public static long getUpdateTime(Context context) {
        if(context==null){
            return 0;
        }
        return getLong(context, "pre_location_update_time", 0L);
    }

    private static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getLongitudeString(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_lng", "");
    }

    public static String getPoiName(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_poiname", null);
    }


    public static double getLongitude(Context context) {
        String s = getLongitudeString(context);
        if (TextUtils.isEmpty(s)) {
            return 0D;
        }
        try {
            return Double.parseDouble(s);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * The store is built on the first call only, under the class monitor, from the given context
     * or, when that is null, from LocationManager.getContext(), which is null until
     * LocationManager.getInstance has run.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            synchronized (LocationCache.class) {
                if (context == null) {
                    context = LocationManager.getContext();
                }
                // Rechecked inside the monitor so two threads that pass the outer check create
                // only one store.
                if (prefs == null) {
                    prefs = new PreferencesStore(getContext(context), "cl_location_secure_pref", "YOUR_SECURE_PREF_KEY");
                }
            }
        }
        return prefs;
    }

     @Nullable
     public static String getProvince(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_province", null);
    }


    /**
     * A null location changes nothing. Otherwise the fix is stamped with the current wall-clock
     * time, written to storage, then published; both LiveData updates use setValue, so this method
     * must run on the main thread.
     */
    public static void saveLocation(Context context, AMapLocation location) {
        if (location == null) {
            return;
        }
        long updateTime = System.currentTimeMillis();
        String country = location.getCountry();
        String province = location.getProvince();
        String city = location.getCity();
        String cityCode = location.getCityCode();
        String district = location.getDistrict();
        String adcode = location.getAdCode();
        String address = location.getAddress();
        String street = location.getStreet();
        String poiName = location.getPoiName();
        // Coordinates are kept as the decimal text of the doubles, e.g. 31.23 becomes "31.23",
        // which getLatitude and getLongitude parse back.
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());

        SharedPreferences.Editor edit = getPreferences(context).edit();

        edit.putLong("pre_location_update_time", updateTime);
        edit.putString("pre_location_country", country);
        edit.putString("pre_location_province", province);
        edit.putString("pre_location_city", city);
        edit.putString("pre_location_city_code", cityCode);
        edit.putString("pre_location_district", district);
        edit.putString("pre_location_adcode", adcode);
        edit.putString("pre_location_address", address);
        edit.putString("pre_location_street", street);
        edit.putString("pre_location_poiname", poiName);
        edit.putString("pre_location_lat", lat);
        edit.putString("pre_location_lng", lng);
        edit.apply();


        // Built from the local values rather than re-read from storage, so observers get exactly
        // what was written, null fields included.
        LocationData data = new LocationData(updateTime,
                country,
                province,
                city,
                cityCode,
                district,
                adcode,
                address,
                street,
                poiName,
                lat,
                lng);
        ((MutableLiveData<LocationData>) getLocationLiveData(context)).setValue(data);
        changeLiveData.setValue(data);

        EventBus.getDefault().post(new LocationEvent(data));

    }

    
    public static String getStreet(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString("pre_location_street", null);
    }


    private static Context getContext(Context context) {
        return context;
    }

}
