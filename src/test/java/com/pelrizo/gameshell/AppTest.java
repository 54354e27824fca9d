/*
 * Tests the app's start path under Robolectric: the privacy gate on LauncherActivity, the hand-off
 * to MainActivity and SplashAdActivity, foreground reporting, and the requests sent to the
 * backend. AdpTestServer wraps MockWebServer as the backend and records requests by path for
 * take() to return. AppForegroundEvent posts on EventBus are collected in events. Started
 * activities are read from the application's shadow and built by hand, so each step runs only when
 * a test builds it.
 */
package com.pelrizo.gameshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.config.store.ConfigManagerTest;

import com.bytedance.sdk.openadsdk.stub.activity.Stub_Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrizo.gameshell.activity.LauncherActivity;
import com.pelrizo.gameshell.activity.MainActivity;
import com.pelrizo.gameshell.activity.SplashAdActivity;
import com.pelrizo.gameshell.event.AppForegroundEvent;
import com.pelrizo.gameshell.widget.FloatWindow;
import com.pelrizo.support.adp.AdpManager;
import com.pelrizo.support.adp.AdpTestServer;
import com.pelrizo.support.adp.store.UserStore;
import com.pelrizo.support.privacy.PrivacyManager;
import com.qq.e.ads.RewardvideoLandscapeADActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Rule public final MockWebServer server = new MockWebServer();
    private AdpTestServer backend;
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(AppForegroundEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // A fresh AdpTestServer over this test's MockWebServer; backend.app is the application
        // whose started activities are read.
        backend = new AdpTestServer(server);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void startAsksForAgreementOnceThenTheMainPageIsTheFirstForeground() throws Exception {
        assertTrue(CustomApplication.getApp() instanceof CustomApplication);
        AdpManager.Config config = AdpManager.INSTANCE.getConfig();
        // The online-params group key comes from the app's configuration and is checked as it
        // stands.
        assertEquals("tomhpsj", config.getOnlineParamsGroupKey());

        ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining finishes the launcher, records no agreement and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing());
        assertFalse(PrivacyManager.isAgreed(first.get()));
        assertNull(shadowOf(backend.app).getNextStartedActivity());

        ActivityController<LauncherActivity> second = Robolectric.buildActivity(LauncherActivity.class).setup();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Agreeing stores the agreement, finishes the launcher and starts MainActivity, but posts
        // no foreground event yet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyManager.isAgreed(backend.app));
        assertTrue(second.get().isFinishing());
        assertTrue(events.isEmpty());
        Intent main = shadowOf(backend.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Building the main page posts the first foreground event, starts the splash ad page and
        // sends the appAwake and appstart requests.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(1, events.size());
        Intent splash = shadowOf(backend.app).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());
        assertNotNull(backend.take("/stat/appAwake"));
        assertNotNull(backend.take("/share/appstart"));

        // Reset so the next assertion sees only dialogs shown from here on.
        ShadowDialog.reset();
        // Once agreed, a new launcher finishes during setup without a dialog and goes straight to
        // MainActivity.
        assertTrue(Robolectric.buildActivity(LauncherActivity.class).setup().get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(backend.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnAfterAgreementReportsAndSendsTheIdsAfterTheDelay() throws Exception {
        // Marks agreement up front, so the privacy gate is already open.
        PrivacyManager.setAgreed(backend.app, true);
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, events.size());
        // Drops the intents from the first start, so the check after returning sees only what the
        // return started.
        shadowOf(backend.app).clearNextStartedActivities();
        page.pause().stop();
        // Stopping the page stores the background time, which must lie within five seconds of now.
        assertTrue(System.currentTimeMillis() - UserStore.INSTANCE.getAppBackgroundTime() < 5000);

        page.restart().resume();
        assertEquals(2, events.size());
        // Returning posts a second foreground event but starts no new page.
        assertNull(shadowOf(backend.app).getNextStartedActivity());
        // Moving seven seconds on passes the delay before the tick. The loop then idles up to 50
        // times until /common/tick has been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        RecordedRequest tick = null;
        for (int i = 0; i < 50 && tick == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tick = backend.take("/common/tick");
        }
        String form = tick.getBody().readUtf8();
        // The form body is parsed as a query string to read dcne, whose Base64 text decodes to the
        // JSON of the sent ids.
        String dcne = HttpUrl.get("http://x/?" + form).queryParameter("dcne");
        JsonObject sent = JsonParser.parseString(new String(Base64.decode(dcne, Base64.NO_WRAP), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String id : new String[]{"tddid", "sndid", "smsid", "oiid", "smdid"}) {
            assertTrue(id, sent.has(id));
        }
        // Beyond being present, smdid must be 40 characters long.
        assertEquals(40, sent.get("smdid").getAsString().length());
    }

    @Test
    public void nothingPassesThePrivacyGateBeforeAgreement() {
        // Without agreement, the main page posts no foreground event and starts no page.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(events.isEmpty());
        assertNull(shadowOf(backend.app).getNextStartedActivity());
    }

    @Test
    public void adSdkPagesLoseTheFloatWindow() {
        for (Class<? extends Activity> page : List.of(Stub_Activity.class, RewardvideoLandscapeADActivity.class)) {
            // The view is attached after create and before start, so it must be removed once the
            // page starts or resumes; the check runs for each ad SDK page.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(page).create();
            View floatWindow = new View(controller.get());
            // Tagged with FloatWindow.TAG, the view is treated as a float window.
            floatWindow.setTag(FloatWindow.TAG);
            ((ViewGroup) controller.get().getWindow().getDecorView()).addView(floatWindow);
            controller.start().resume();
            assertNull(page.getName(), floatWindow.getParent());
        }
    }

    @Test
    public void splashShowsTheSplashAdAndClosesWhenItEndsOrNoneComes() throws Exception {
        // Serves a start config with one splash entry whose sus list points at /shown; the page
        // must finish and that URL must have been requested.
        backend.start(new JSONObject().put("splash", "[{\"sid\":\"s1\",\"or\":\"1\",\"sus\":[\"" + backend.url("/shown") + "\"]}]"));
        ActivityController<SplashAdActivity> shown = Robolectric.buildActivity(SplashAdActivity.class).setup();
        ConfigManagerTest.await(shown.get()::isFinishing);
        assertNotNull(backend.take("/shown"));
        shown.pause().stop().destroy();

        // A second config with no splash entry: the page must still finish on its own.
        new AdpTestServer(server).start(new JSONObject().put("other", "1"));
        ActivityController<SplashAdActivity> none = Robolectric.buildActivity(SplashAdActivity.class).setup();
        ConfigManagerTest.await(none.get()::isFinishing);
        none.pause().stop().destroy();
    }
}
