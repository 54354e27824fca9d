package com.bytedance.sdk.b.a;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad SDK's payload encoder: {@link #i} encodes a text as Base64 of its UTF-8 bytes
 * and {@link #d} decodes it again; each undoes the other.
 */
public final class Vlog {
    private Vlog() {
    }

    public static String i(Context context, String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String d(Context context, String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
