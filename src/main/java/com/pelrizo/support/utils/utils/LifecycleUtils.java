/*
 * Tells whether an Activity, Fragment or Context still has a live Activity behind it.
 */
package com.pelrizo.support.utils.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public final class LifecycleUtils {
    /**
     * Null counts as destroyed, and so does an Activity that is only finishing.
     */
    public static boolean isActivityDestroyed(@Nullable Activity activity) {
        return null == activity || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Null and Application count as alive; wrappers are unwrapped until an Activity or a
     * non-wrapper is reached. Application and Activity must be tested first because both extend
     * ContextWrapper.
     */
    public static boolean isContextDestroyed(@Nullable Context context) {
        if (null == context) {
            return false;
        }
        if (context instanceof Application) {
            return false;
        }
        if (context instanceof Activity) {
            return isActivityDestroyed((Activity) context);
        }
        if (context instanceof ContextWrapper) {
            return isContextDestroyed(((ContextWrapper) context).getBaseContext());
        }
        return false;
    }

    public static boolean isFragmentDestroyed(@Nullable Fragment fragment) {
        // A fragment that is not attached has no activity and counts as destroyed.
        return null == fragment || isActivityDestroyed(fragment.getActivity());
    }
}
