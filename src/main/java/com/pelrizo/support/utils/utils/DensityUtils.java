package com.pelrizo.support.utils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class DensityUtils {
    /**
     * 将dip单位的值转换成px
     *
     * @param context {@link Context#getApplicationContext()}
     * @param dipValue dip
     * @return px
     */
    public static float dipToPx(@NonNull Context context, @Dimension(unit = Dimension.DP) float dipValue) {
        // Scales by display density, e.g. 10dp at density 3.0 (480dpi) gives 30px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 将dip单位的值转换成px
     *
     * @param context {@link Context#getApplicationContext()}
     * @param dipValue dip
     * @return px
     */
    public static int dipToPxInt(@NonNull Context context, @Dimension(unit = Dimension.DP) int dipValue) {
        // The cast truncates, e.g. 1dp at density 1.5 gives 1px, not 2.
        return (int) dipToPx(context, dipValue);
    }

    /**
     * 将dip单位的值转换成px, 已过时, 请使用{@link #dipToPx(Context, float)}
     *
     * @param dipValue dip
     * @return px
     */
    @Deprecated
    public static float dipToPxLegacy(float dipValue) {
        // Uses the system display metrics, ignoring any configuration the app's own Resources
        // carry.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 将dip单位的值转换成px, 已过时, 请使用{@link #dipToPxInt(Context, int)}
     *
     * @param dipValue dip
     * @return px
     */
    @Deprecated
    public static int dipToPxIntLegacy(float dipValue) {
        return (int) dipToPxLegacy(dipValue);
    }

    /**
     * 将px单位的值转成dip
     *
     * @param context {@link Context#getApplicationContext()}
     * @param pxValue px
     * @return dip
     */
    public static float pxToDip(@NonNull Context context, @Dimension float pxValue) {
        // densityDpi / 160 is the density factor, e.g. 480dpi gives 3.0, so 90px becomes 30dp.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
        return pxValue / scale;
    }

    /**
     * 将px单位的值转成dip
     *
     * @param context {@link Context#getApplicationContext()}
     * @param pxValue px
     * @return dip
     */
    public static int pxToDipInt(@NonNull Context context, @Dimension int pxValue) {
        // The cast truncates toward zero.
        return (int) pxToDip(context, pxValue);
    }
}
