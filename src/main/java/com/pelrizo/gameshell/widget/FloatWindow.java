/*
 * Finds the float view by tag anywhere under a page's decor view and detaches it.
 */
package com.pelrizo.gameshell.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's float window: a view laid over a page's decor view, found by its tag.
 */
public final class FloatWindow {

    public static final String TAG = "float_window";

    private FloatWindow() {
    }

    /** Takes the float window off the page, if the page has one. */
    public static void remove(Activity activity) {
        // findViewWithTag searches the whole decor tree and returns the first match, so one call
        // removes at most one view.
        View view = activity.getWindow().getDecorView().findViewWithTag(TAG);
        // A view without a ViewGroup parent is left where it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
