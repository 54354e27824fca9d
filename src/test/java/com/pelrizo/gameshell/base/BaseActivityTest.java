/*
 * Exercises BaseActivity on Robolectric through Screen, an empty subclass that gives the tests a
 * concrete activity to launch. One test drives a Screen to resumed and checks that AppCompat
 * content and a support action bar are available. The other checks that setMiuiDarkStatusBar
 * returns false for a null window and also for the activity's real window.
 */
package com.pelrizo.gameshell.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Adds nothing, so BaseActivity's own behaviour is what runs.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void screenOpensWithTheAppTheme() {
        // setup() runs create, start and resume, so the lifecycle check below expects RESUMED.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // AppCompat refuses content unless the theme is an AppCompat one.
        screen.setContentView(new TextView(screen));
        assertNotNull(screen.getSupportActionBar());
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
    }

    @Test
    public void darkStatusBarNeedsMiuiAndAWindow() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A missing window fails straight away, and on this host the real window fails too.
        assertFalse(screen.setMiuiDarkStatusBar(null, true));
        assertFalse(screen.setMiuiDarkStatusBar(screen.getWindow(), true));
    }
}
