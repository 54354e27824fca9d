/*
 * Drives CaptchaView's verify flow on a plain Robolectric activity and watches its dialogs and
 * toasts through Robolectric shadows. setMessageAndVerify starts a verification. If showWV has not
 * come within 500 ms, a loading AnimationDialog appears. showWV closes that dialog, shows a
 * non-cancelable TDDialog page and toasts the message. The second test checks that the message is
 * toasted once, and that a repeated verify or a blank message adds no toast.
 */
package com.pelrizo.gameshell.common.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import cn.tongdun.captchalib.view.AnimationDialog;
import cn.tongdun.captchalib.view.TDDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptchaViewTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own activity
     * and CaptchaView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CaptchaView captcha = CaptchaView.companion.create(activity);

    @Test
    public void slowLoadShowsTheLoadingDialogThenTheMessage() {
        captcha.setMessageAndVerify("Slide to verify");
        // At 499 ms no dialog exists yet; one more millisecond reaches 500 ms and brings up the
        // loading dialog.
        ShadowLooper.idleMainLooper(499, MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof AnimationDialog && loading.isShowing());
        // The message is held back until the page shows.
        assertNull(ShadowToast.getLatestToast());

        captcha.showWV();
        // showWV dismisses the loading dialog before it shows the page.
        assertFalse(loading.isShowing());
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof TDDialog && page.isShowing());
        assertFalse(shadowOf(page).isCancelable());
        assertEquals("Slide to verify", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickLoadShowsNoLoadingDialogAndTheMessageOnce() {
        captcha.setMessageAndVerify("Slide to verify");
        captcha.showWV();
        ShadowLooper.idleMainLooper(1, SECONDS);
        // showWV came before 500 ms, so even after a full second only the page dialog has been
        // shown and the loading dialog never appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, ShadowToast.shownToastCount());

        captcha.verify();
        captcha.showWV();
        captcha.setMessageAndVerify(" ");
        captcha.showWV();
        // Neither the repeated verify nor the blank message produced a second toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
