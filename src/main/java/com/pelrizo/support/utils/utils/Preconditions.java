/*
 * Argument checks that throw IllegalArgumentException with the caller's message when a condition,
 * a non-empty text or a non-null value fails.
 */
package com.pelrizo.support.utils.utils;

import android.text.TextUtils;

abstract class Preconditions {
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Null and zero-length text both fail.
     */
    public static void checkNotEmpty(CharSequence charSequence, String errorMessage) {
        if (TextUtils.isEmpty(charSequence)) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Null raises IllegalArgumentException, not NullPointerException.
     */
    public static void checkNotNull(Object instance, String errorMessage) {
        if (null == instance) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
