/*
 * Compares the device manufacturer with a name, ignoring case; null gives false.
 */
package com.pelrizo.support.utils.utils;

import android.os.Build;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class BuildUtils {
    public static boolean isManufacturer(String value) {
        return Build.MANUFACTURER.equalsIgnoreCase(value);
    }
}
