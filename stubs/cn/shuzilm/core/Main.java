package cn.shuzilm.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the device-id SDK: derives a stable device id from the device's Android id and the
 * app's package, and hands it to the listener on the main thread, as the SDK does once it has
 * queried its server.
 */
public final class Main {

    public interface Listener {
        void handler(String id);
    }

    private Main() {
    }

    public static void getQueryID(Context context, String channel, String event, int type, Listener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((androidId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            id = hex.toString();
        } catch (Exception e) {
            id = null;
        }
        final String queryId = id;
        new Handler(Looper.getMainLooper()).post(() -> listener.handler(queryId));
    }
}
