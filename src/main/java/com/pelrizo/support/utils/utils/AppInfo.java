/*
 * Gathers device, app and display details: screen size, manifest meta-data and version, channel,
 * hardware identifiers, OAID, a user agent and random request ids. Several getters keep their
 * result in static fields so later calls skip the lookup. The Android ID and user agent are looked
 * up again while empty, while the IMEI and subscriber ID keep even an empty result. The user agent
 * is also saved through OaidStorage, and getUserAgent reads it back from there when
 * ProcessUtils.isMainProcess is false. Package-manager and telephony lookups catch their failures
 * and return an empty string, zero or the caller's default.
 */
package com.pelrizo.support.utils.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.net.URLEncoder;
import java.util.Random;

import channel.core.reader.channel.ChannelReader;

@SuppressWarnings({"StringOperationCanBeSimplified", "unused"})
public final class AppInfo {
    // Set only by setChannel; getChannel returns it when non-empty and never fills it itself.
    private static String channel;
    // Sanitized, unencoded form; getUserAgent URL-encodes it again on every return.
    private static String userAgent;
    // Null means not yet looked up; once set, even to an empty string, it is kept for the process,
    // so a permission granted later is not picked up.
    private static String imei;
    private static String subscriberId;
    // Queried again on every call while null or empty.
    private static String androidId;
    // Single shared instance; getOaid delegates every call to it.
    private static final OaidFetcher oaidFetcher = new OaidFetcher();

    /**
     * 获取屏幕高度
     *
     * @param context Context
     * @return height
     */
    public static int getScreenHeight(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From R on, this reads the bounds of the current window metrics, and earlier the real
        // size of the default display. getScreenWidth and getScreenSize use the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return windowManager.getCurrentWindowMetrics().getBounds().height();
        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.y;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context mContext) {
        // An exception leaves the field unchanged, so the next call tries again.
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // Ignore if failed.
            }
        }
        return androidId;
    }

    public static String getChannel(Context mContext) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // The APP_CHANNEL manifest entry wins over ChannelReader. Neither result is stored in the
        // channel field, so both lookups run on every call until setChannel supplies a non-empty
        // value.
        String channelCache = getMetaData(mContext, "APP_CHANNEL", null);
        if (TextUtils.isEmpty(channelCache)) {
            return ChannelReader.getChannel(mContext, "default");
        }
        return channelCache;
    }

    public static void setChannel(String channel) {
        AppInfo.channel = channel;
    }

    public static String getMetaData(@Nullable Context ctx, @Nullable String name, String defaultValue) {
        if (null == ctx) {
            return defaultValue;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            // A null context, a missing bundle or key, or any exception from the package manager
            // gives defaultValue. A key that is present but holds a non-String value makes
            // Bundle.getString return null instead.
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (null != bundle) {
                if (bundle.containsKey(name)) {
                    return bundle.getString(name);
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    // Splits value into four bytes, most significant first; e.g. 258 gives {0, 0, 1, 2}. For
    // negative input, % yields a negative remainder, but the byte cast keeps the same low eight
    // bits and >> carries the sign, so -1 gives four bytes of -1.
    private static byte[] intToBytes(int value) {
        int result1 = value % 256;
        int remaining = value >> 8;
        int result2 = remaining % 256;
        remaining = remaining >> 8;
        int result3 = remaining % 256;
        remaining = remaining >> 8;
        int result4 = remaining % 256;
        return new byte[]{(byte) result4, (byte) result3, (byte) result2, (byte) result1};
    }

    /**
     * 获取屏幕宽高
     *
     * @param context Context
     * @return width, height
     */
    public static Pair<Integer, Integer> getScreenSize(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Width and height come from one read, so both describe the same bounds.
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            return new Pair<>(bounds.width(), bounds.height());
        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            return new Pair<>(point.x, point.y);
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @param context Context
     * @return width
     */
    public static int getScreenWidth(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return windowManager.getCurrentWindowMetrics().getBounds().width();
        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.x;
        }
    }

    @NonNull
    public static String getAppIdentity(@Nullable Context context) {
        // Gives an empty string when the context is null, the key is absent or the lookup fails.
        return getMetaData(context, "application_identity", "");
    }

    @NonNull
    public static String getAppExtra(@Nullable Context context) {
        return getMetaData(context, "application_extb", "");
    }

    @NonNull
    public static String getVersionName(@NonNull Context context) {
        // Any lookup failure gives an empty string.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            // Ignore it.
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    public static String getImei(@NonNull Context context) {
        if (null == imei) {
            // From Q on, nothing is read and the cached value is an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = "";
            } else if (PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != manager) {
                        // getImei is used from O on; earlier releases use getDeviceId.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            imei = manager.getImei();
                        } else {
                            imei = manager.getDeviceId();
                        }
                    }
                } catch (Exception innerE) {
                    // Do nothing if failed.
                }
            }
            // This covers a denied permission, a missing TelephonyManager, a thrown exception or a
            // null result, so the empty value is cached as well.
            if (null == imei) {
                imei = "";
            }
        }
        return imei;
    }

    @NonNull
    public static String getOaid(@NonNull Context context) {
        return oaidFetcher.getOaid(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    public static String getSubscriberId(@NonNull Context context) {
        // Follows the same once-per-process rule as getImei: from Q on, without READ_PHONE_STATE,
        // or on failure, the cached value is an empty string.
        if (null == subscriberId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                subscriberId = "";
            } else {
                String tmpSubscriberId = null;
                if (PackageManager.PERMISSION_GRANTED ==
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    try {
                        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (null != manager) {
                            tmpSubscriberId = manager.getSubscriberId();
                        }
                    } catch (Exception innerE) {
                        // Do nothing if failed.
                    }
                }
                subscriberId = null == tmpSubscriberId ? "" : tmpSubscriberId;
            }
        }
        return subscriberId;
    }

    public static int getVersionCode(Context mContext) {
        // 0 stands for a null context or a failed lookup; the int versionCode field is what gets
        // returned.
        if (null == mContext) {
            return 0;
        }
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception ignored) {
            return 0;
        }
    }

    @NonNull
    public static String getUserAgent(@NonNull Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            String ua = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On P and later, when this is not the main process, no WebView is tried. The
                // value saved through OaidStorage is stored and returned encoded, without the
                // escaping below. A null saved value makes encode throw, and the catch turns that
                // into an empty string.
                if (!ProcessUtils.isMainProcess(context)) {
                    userAgent = OaidStorage.getUserAgent(context);
                    try {
                        return URLEncoder.encode(userAgent, "UTF-8");
                    } catch (Exception ignored) {
                        return "";
                    }
                }
                ua = getWebUserAgent(context);
            } else {
                ua = getWebUserAgent(context);
            }
            // getWebUserAgent can only use a WebView on the main thread, so an empty result here
            // returns "" without caching, and a later main-thread call can try again.
            if (TextUtils.isEmpty(ua) && !isMainThread()) {
                return "";
            }
            // Reached only on the main thread; the http.agent system property is the last
            // fallback.
            if (TextUtils.isEmpty(ua)) {
                try {
                    ua = System.getProperty("http.agent");
                } catch (Exception ignored) {
                    // Ignore it.
                }
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(ua)) {
                int length = ua.length();
                for (int i = 0; i < length; i++) {
                    char c = ua.charAt(i);
                    if (c > 0x1f && c < 0x7f) {
                        sb.append(c);
                    } else {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                }
            }
            // An empty result is cached only until the next call, which retries because the field
            // is still empty.
            userAgent = sb.toString();
            OaidStorage.saveUserAgent(context, userAgent);
        }
        try {
            // Encoding runs on every return, so an escape's backslash becomes %5C and a space
            // becomes +.
            return URLEncoder.encode(userAgent, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    public static String generateRequestId() {
        int unixTime = (int) (System.currentTimeMillis() / 1000);
        int nonce = (int) System.nanoTime();
        int extraRandom = new Random().nextInt();
        int random = new Random().nextInt();
        byte[] unixBytes = intToBytes(unixTime);
        byte[] nonceBytes = intToBytes(nonce);
        byte[] extraRandomBytes = intToBytes(extraRandom);
        byte[] randomBytes = intToBytes(random);
        // Four big-endian ints fill offsets 0, 4, 8 and 12: seconds since the epoch, the low 32
        // bits of nanoTime, and two Random values. The 16 bytes become a 22-character URL-safe
        // Base64 id without padding or line breaks.
        byte[] requestIdBytes = new byte[16];
        System.arraycopy(unixBytes, 0, requestIdBytes, 0, unixBytes.length);
        System.arraycopy(nonceBytes, 0, requestIdBytes, nonceBytes.length, nonceBytes.length);
        System.arraycopy(extraRandomBytes, 0, requestIdBytes, nonceBytes.length * 2, extraRandomBytes.length);
        System.arraycopy(randomBytes, 0, requestIdBytes, extraRandomBytes.length * 3, randomBytes.length);
        return Base64.encodeToString(requestIdBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * 判断当前线程是否在UI线程
     *
     * @return 是否在UI线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static String getWebUserAgent(@NonNull Context context) {
        String ua = null;
        // On ONEPLUS devices from O on, getDefaultUserAgent is skipped, so only the WebView route
        // below can supply a value.
        boolean isOnePlus = "ONEPLUS".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (!isOnePlus) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception ignored) {
            }
        }
        // A throwaway WebView is built only on the main thread and destroyed right after reading
        // its user-agent string. Elsewhere the result may be null or empty.
        if (TextUtils.isEmpty(ua) && isMainThread()) {
            try {
                WebView webView = new WebView(context);
                ua = webView.getSettings().getUserAgentString();
                webView.destroy();
            } catch (Exception ignored) {
                // Ignore it.
            }
        }
        return ua;
    }
}
