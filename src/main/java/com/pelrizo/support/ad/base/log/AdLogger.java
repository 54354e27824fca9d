/*
 * Writes to Logcat at debug level only when AdpManager reports a debug build. The context argument
 * is not used.
 */
package com.pelrizo.support.ad.base.log;

import android.content.Context;
import android.util.Log;

import com.pelrizo.support.ad.base.AdContext;

public final class AdLogger {
    private AdLogger() {
    }

    /**
     * Writes the message under the tag in debug builds only.
     */
    public static void log(Context context, String tag, String message) {
        if (AdContext.INSTANCE.isDebug()) {
            Log.d(tag, message);
        }
    }
}
