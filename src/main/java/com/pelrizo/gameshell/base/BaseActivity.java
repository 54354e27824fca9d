/*
 * Provides a base activity that adjusts the status bar when created and reports resume and pause
 * to Analytics. In onCreate, an optional full-screen layout path picks system UI flags by API
 * level. After that, on API 23 and higher, onCreate asks MIUI for dark status-bar text through
 * reflection. Subclasses that override the lifecycle methods must call super to keep the Analytics
 * reporting.
 */
package com.pelrizo.gameshell.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import analytics.lifecycle.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    protected final boolean shouldUseFullscreen() {
        return false;
    }

    /**
     * Edits the window's current layout params in place, and setAttributes applies them. Without
     * that call the flag change would have no effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Looks up MIUI's dark-mode status-bar flag and the window's setExtraFlags method by
     * reflection. Both calls pass the flag as the second argument, and only the first argument
     * differs. Any failure, such as the class missing on non-MIUI devices, is swallowed and gives
     * false. A null window also gives false. True means only that the reflective call succeeded.
     */
    protected final boolean setMiuiDarkStatusBar(Window aWindow, boolean aDark) {
        if (aWindow != null) {
            Class<? extends Window> clazz = aWindow.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (aDark) {
                    setExtraFlags.invoke(aWindow, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    setExtraFlags.invoke(aWindow, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content draw under the status bar while the first child of the decor view keeps
        // fitsSystemWindows, so it is padded clear of the system bars.
        if (shouldUseFullscreen()) {
            final ViewGroup root = (ViewGroup) getWindow().getDecorView();
            final View topChildView = root.getChildAt(0);
            if (topChildView != null) {
                ViewCompat.setFitsSystemWindows(topChildView, true);
            }

            int systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {/*21*/
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {/*19*/
                systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                setTranslucentStatus(true);
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {/*16*/
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }

        // The return value is ignored, so on devices without the MIUI classes this step simply
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMiuiDarkStatusBar(getWindow(), true);//设置状态栏黑色字体
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the activity is already resumed when Analytics is told.
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
