/*
 * Walks the app through one scripted start by driving ActivityControllers by hand. Each activity
 * the app starts is built by follow() from the intent it launched. work() advances the main looper
 * in short steps with real sleeps between them, so network replies can arrive. Nothing is
 * asserted; progress is read from the printed headings.
 */
package com.pelrizo.gameshell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.pelrizo.gameshell.activity.LauncherActivity;
import com.pelrizo.support.utils.utils.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The app's run here (build/start.sh), as a user runs it: opens the launcher, agrees, follows the
 * launcher to the main page and the splash ad (tapped while it plays), lets the start work run,
 * goes to the background and comes back, with the app's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // What every device has and the host leaves unset: an Android id and a process id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e13d04b68");
        ShadowProcess.setPid(4242);
        // Sets RewardVideoAD's tapWhilePlaying flag so the ad is tapped during playback.
        RewardVideoAD.tapWhilePlaying = true;
        Logger.enable();
        System.out.println("== app: launcher opens");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The first launch shows the privacy dialog, taken as the latest dialog Robolectric has
        // seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== app: privacy dialog shown, agreeing");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("== app: the launcher opens the main page and finishes");
        // The launcher is paused before the next page is built and stopped after it, the order
        // Android uses when one activity replaces another.
        launcher.pause();
        ActivityController<? extends Activity> page = follow();
        launcher.stop().destroy();
        work(3);
        System.out.println("== app: the splash ad opens, the user taps it");
        page.pause();
        ActivityController<? extends Activity> splash = follow();
        page.stop();
        work(3);
        // Whether the splash ad closed itself within three seconds is only printed, not asserted.
        System.out.println("== app: the splash ad " + (splash.get().isFinishing() ? "closed" : "is still open"));
        splash.pause();
        // The main page comes back with restart and resume before the splash page is stopped and
        // destroyed.
        page.restart().resume();
        splash.stop().destroy();
        work(5);
        System.out.println("== app: to the background");
        page.pause().stop();
        work(1);
        System.out.println("== app: back to the foreground");
        page.restart().resume();
        work(8);
        System.out.println("== app: run done");
    }

    /** Opens the page the app started last, as the system does. */
    private ActivityController<? extends Activity> follow() throws ClassNotFoundException {
        // Idling first lets posted work issue its startActivity call before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class comes from the intent's component, so whatever page the app chose is built,
        // with the intent passed on.
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(page, intent).setup();
    }

    /** Lets the app's main thread and its network calls run for the given seconds of app time. */
    private static void work(int seconds) throws InterruptedException {
        // Each tenth of a second of looper time is followed by 50 ms of real sleep, so background
        // threads such as network calls can finish and post back; work(3) is 30 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
