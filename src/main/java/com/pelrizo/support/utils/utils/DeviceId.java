/*
 * Produces one UUID per app install and keeps it in the "device_id" preferences file. The first
 * construction either reads the stored string or derives a new UUID and writes it back. The seed
 * comes from the Android ID, else the IMEI, else a composite that must pass a diversity check.
 * With no usable seed, a random UUID is used. getInstance guards a single instance, and
 * getDeviceUuid reads the shared static value.
 */
package com.pelrizo.support.utils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceId {

    /**
     * Static, so every instance sees the same value once any constructor has filled it.
     */
    protected static UUID deviceUuid;

    private static final byte[] lock = new byte[0];

    private static DeviceId instance = null;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private DeviceId(Context context) {
        // Double-checked on the class monitor so only the first construction touches preferences;
        // later ones skip past.
        if (deviceUuid == null) {
            synchronized (DeviceId.class) {
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);

                    if (id != null) {
                        // A stored value wins over fresh derivation, keeping the ID stable across
                        // restarts; UUID.fromString throws IllegalArgumentException if the stored
                        // text is not a UUID.
                        deviceUuid = UUID.fromString(id);
                    } else {
                        String seed = buildDeviceSeed(context);
                        try {
                            if (!TextUtils.isEmpty(seed)) {
                                // nameUUIDFromBytes is deterministic, so the same seed yields the
                                // same UUID even after preferences are cleared.
                                deviceUuid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
                            } else {
                                deviceUuid = UUID.randomUUID();
                            }
                        } catch (Exception e) {
                        }
                        // Also covers an exception during derivation, which leaves the field
                        // unset.
                        if (deviceUuid == null) {
                            deviceUuid = UUID.randomUUID();
                        }
                        // commit writes synchronously, so the value is persisted before the
                        // constructor returns.
                        prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                    }
                }
            }
        }
    }

    private String buildDeviceSeed(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The Android ID is rejected when empty or equal to either of two fixed values, falling
        // back to the IMEI.
        if (TextUtils.isEmpty(androidId)
                || "9774d56d682e549c".equals(androidId)
                || "0000000000000000".equals(androidId)) {
            String imei = AppInfo.getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            } else {
                String oaid = AppInfo.getOaid(context);
                StringBuffer buffer = new StringBuffer();
                if (!TextUtils.isEmpty(androidId)) {
                    buffer.append(androidId);
                }
                if (!TextUtils.isEmpty(imei)) {
                    buffer.append(imei);
                }
                if (!TextUtils.isEmpty(oaid)) {
                    buffer.append(oaid);
                }
                // Joins the non-empty values in order; returning null makes the constructor choose
                // a random UUID.
                String composite = buffer.toString();
                if (isDiverse(composite)) {
                    return composite;
                } else {
                    return null;
                }
            }
        } else {
            return androidId;
        }
    }

    /**
     * The context matters only on the first call; later calls return the same object whatever
     * context they pass.
     */
    public static DeviceId getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceId(context);
            }
        }
        return instance;
    }

    /**
     * Rejects seeds of five or fewer characters and any seed where one character occurs more than
     * length/2 times. For "aaaabc" (length 6, limit 3) the fourth 'a' finds a count of 3 and
     * returns false; "aaabcd" passes.
     */
    private boolean isDiverse(String seed) {
        if (TextUtils.isEmpty(seed)) {
            return false;
        }
        if (seed.length() <= 5) {
            return false;
        }
        Map<String, Integer> counts = new HashMap<>();
        char[] chars = seed.toCharArray();
        for (char aChar : chars) {
            String key = String.valueOf(aChar);
            Integer count = counts.get(key);
            if (count == null) {
                counts.put(key, 1);
                continue;
            }
            if (count >= seed.length() / 2) {
                return false;
            }
            counts.put(key, count + 1);
        }
        return true;
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
