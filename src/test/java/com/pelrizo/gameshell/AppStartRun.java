package com.pelrizo.gameshell;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pelrizo.gameshell.activity.LauncherActivity;
import com.pelrizo.gameshell.base.BaseActivity;
import com.pelrizo.support.utils.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's run here (build/start.sh): opens the launcher, agrees, lets the delayed start work
 * run, goes to the background and comes back, with the app's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    /** Stands for the shell's content page, which the launcher leads to (the launcher itself is not a return). */
    public static class GamePage extends BaseActivity {
    }

    @Test
    public void run() throws Exception {
        Logger.enable();
        System.out.println("== app: launcher opens");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== app: privacy dialog shown, agreeing");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        work(3);
        System.out.println("== app: the launcher leads to the content page");
        ActivityController<GamePage> page = Robolectric.buildActivity(GamePage.class).create().start();
        launcher.pause();
        page.resume();
        launcher.stop().destroy();
        work(8);
        System.out.println("== app: to the background");
        page.pause().stop();
        work(1);
        System.out.println("== app: back to the foreground");
        page.restart().start().resume();
        work(8);
        System.out.println("== app: run done");
    }

    /** Lets the app's main thread and its network calls run for the given seconds of app time. */
    private static void work(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
