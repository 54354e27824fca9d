/*
 * Records a view's top-left position in its window's coordinates once, at construction.
 */
package com.pelrizo.gameshell.util;

import android.view.View;

/**
 * View的位置
 */
public class ViewLocation {
    public int windowX;
    public int windowY;

    public ViewLocation(View view) {
        // A null view leaves both coordinates at 0.
        if (view == null) return;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        windowX = location[0];
        windowY = location[1];
    }
}
