/*
 * Turns a string into its transport form by taking its UTF-8 bytes, inverting every bit and
 * Base64-encoding the result; ResponseDecryptInterceptor.decode reverses this.
 */
package com.pelrizo.support.data;

import android.util.Base64;

public final class PayloadEncoder {
    public static final String encode(String source) {
        byte[] original = source.getBytes(kotlin.text.Charsets.UTF_8);

        int index = 0;
        byte[] converted = new byte[original.length];
        for (byte origin : original) {
            // For example, 'A' (0x41) becomes 0xBE; inverting twice gives back the original byte.
            converted[index++] = (byte) ~origin;
        }
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(converted, Base64.DEFAULT);
    }
}
