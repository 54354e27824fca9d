/*
 * Tests the small utility classes under Robolectric, each through its visible result. The operator
 * and network checks, the density conversions, the process name lookup, the string helpers and the
 * maker match are driven by shadowed device state. Stream reading, recursive delete, logger gating
 * and lifecycle checks are covered as well. Static state such as the cached process name and
 * Logger.enabled is reset by hand, so other tests are not affected.
 */
package com.pelrizo.support.utils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "mcc460-mnc01-xxhdpi")
    public void operatorNetworkAndDensity() {
        // A null context yields {"0", "unknow"}, spelled exactly as the code returns it.
        assertArrayEquals(new String[]{"2", "联通"}, NetworkUtils.getOperatorInfo(app));
        assertArrayEquals(new String[]{"0", "unknow"}, NetworkUtils.getOperatorInfo(null));
        // Changing the MNC to zero switches the operator result to {"1", "移动"}.
        app.getResources().getConfiguration().mnc = Configuration.MNC_ZERO;
        assertArrayEquals(new String[]{"1", "移动"}, NetworkUtils.getOperatorInfo(app));

        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network as the active one makes isWifi true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isWifi(app));
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network the type is NONE.
        assertEquals(NetworkUtils.NetworkType.NONE, NetworkUtils.getNetworkType(app));

        // At xxhdpi the density is 3, so 10 dip is 30 px and 90 px is 30 dip.
        assertEquals(30, DensityUtils.dipToPxInt(app, 10));
        assertEquals(30, DensityUtils.pxToDipInt(app, 90));
    }

    @Test
    public void processStringsAndManufacturer() throws Exception {
        Field cached = ProcessUtils.class.getDeclaredField("processName");
        cached.setAccessible(true);
        // Clears the cached process name so it is looked up again from the shadowed process list.
        cached.set(null, null);
        ShadowProcess.setPid(4321);
        // The process entry has the current pid and a ":push" suffix, so this is not the main
        // process.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", 4321, null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertEquals(app.getPackageName() + ":push", ProcessUtils.getProcessName(app));
        assertFalse(ProcessUtils.isMainProcess(app));

        // Replaces non-overlapping matches from the left: "aaa" gives "b" plus the remaining "a".
        assertEquals("ba", StringUtils.replace("aaa", "aa", "b"));
        assertEquals("ac", StringUtils.delete("abcb", "b"));
        // An empty search string leaves the input unchanged.
        assertEquals("abc", StringUtils.replace("abc", "", "x"));
        ShadowBuild.setManufacturer("OPPO");
        // The maker match ignores case: "OPPO" matches "oppo".
        assertTrue(BuildUtils.isManufacturer("oppo"));
        assertFalse(BuildUtils.isManufacturer("vivo"));
    }

    @Test
    public void ioCopiesAndDeletesTrees() throws Exception {
        byte[] data = new byte[20000];
        // The last byte is set to 7, so a read that drops the tail would fail the comparison.
        data[19999] = 7;
        assertArrayEquals(data, IoUtils.readToBytes(new ByteArrayInputStream(data)));

        File root = new File(app.getCacheDir(), "tree");
        File leaf = new File(root, "a/b/c.txt");
        leaf.getParentFile().mkdirs();
        Files.write(leaf.toPath(), data);
        // Deleting the root removes the nested directories and file beneath it.
        assertTrue(IoUtils.delete(root));
        assertFalse(root.exists());
        // Deleting an empty path still reports true.
        assertTrue(IoUtils.delete(""));
    }

    @Test
    public void loggerNamesTheCallerOnlyWhenEnabled() {
        // The enabled flag is static, so it is switched off again after logging to spare other
        // tests.
        Logger.enabled = false;
        Logger.info("hidden");
        Logger.enable();
        Logger.info("shown");
        Logger.enabled = false;

        // Only the message logged while the logger was enabled appears under the tag.
        assertEquals(1, ShadowLog.getLogsForTag("WZR-LOG").size());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("WZR-LOG").get(0);
        assertEquals(Log.INFO, item.type);
        // The message is prefixed with caller information that ends in the method name, hence the
        // "(" start and the "(): shown" end.
        assertTrue(item.msg, item.msg.startsWith("(") && item.msg.endsWith("(): shown"));
    }

    @Test
    public void lifecycleFollowsTheActivityBehindWrappers() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The check must see through the ContextWrapper to the activity it wraps.
        ContextWrapper wrapper = new ContextWrapper(controller.get());
        assertFalse(LifecycleUtils.isContextDestroyed(wrapper));
        controller.pause().stop().destroy();
        assertTrue(LifecycleUtils.isContextDestroyed(wrapper));
        // A null activity counts as destroyed, while the application context never does.
        assertTrue(LifecycleUtils.isActivityDestroyed(null));
        assertFalse(LifecycleUtils.isContextDestroyed(app));
    }
}
