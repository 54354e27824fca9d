/*
 * Applies device-specific workarounds chosen by manufacturer and SDK level, reaching into platform
 * internals through reflection. Each method checks its own guard and returns with no effect on
 * other devices. Every reflective failure is caught, so callers never receive an exception from
 * these methods.
 */
package com.pelrizo.gameshell.common;

import android.content.Context;
import android.os.Build;

import com.pelrizo.support.utils.utils.BuildUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Device and firmware compatibility utilities.
 */
public final class DeviceCompat {

    /**
     * True only for the named manufacturer on API 22 or lower.
     */
    public static boolean isOppoLegacyDevice() {
        return BuildUtils.isManufacturer("OPPO") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static void disableOppoFinalizerWatchdog() {
        // Runs only for the named manufacturer on API 23 or lower, a wider range than
        // isOppoLegacyDevice checks.
        if (!BuildUtils.isManufacturer("OPPO") || Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        try {
            Class<?> watchdogClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field singletonField = watchdogClass.getDeclaredField("INSTANCE");
            singletonField.setAccessible(true);
            // The daemon instance is held in a static field, so it is read with a null receiver.
            Object instance = singletonField.get(null);
            // First tries clearing the superclass's thread field. If that step throws, it invokes
            // the superclass's stop method instead, and any failure there is swallowed by the
            // outer catch.
            try {
                Field threadField = watchdogClass.getSuperclass().getDeclaredField("thread");
                threadField.setAccessible(true);
                threadField.set(instance, null);
            } catch (Throwable ignored) {
                Method stopMethod = watchdogClass.getSuperclass().getDeclaredMethod("stop");
                stopMethod.setAccessible(true);
                stopMethod.invoke(instance);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void initSamsungClipboard(Context ctx) {
        // Only for the named manufacturer on API 21 or lower, this calls the static getInstance
        // method with the given context.
        if (BuildUtils.isManufacturer("samsung") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class.forName("android.sec.clipboard.ClipboardUIManager")
                        .getDeclaredMethod("getInstance", Context.class)
                        .invoke(null, ctx);
            } catch (Exception ignored) {
            }
        }
    }
}
