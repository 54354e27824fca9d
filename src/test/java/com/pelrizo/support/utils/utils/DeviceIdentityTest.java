/*
 * Tests the device and app identity helpers under Robolectric. AppInfo reads its values from
 * manifest metadata and builds request IDs. DeviceId derives and stores a UUID from ANDROID_ID.
 * OaidFetcher binds to a maker's identifier service and passes the OAID to OaidStorage. Static
 * caches in OaidStorage and DeviceId are reset by reflection so each test starts empty. The OAID
 * test installs a fake package and a Binder service, then polls the main looper until storage
 * reports support.
 */
package com.pelrizo.support.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetStoreOfEarlierTest() throws Exception {
        // OaidStorage keeps its preferences in a static field; clearing it makes each test open
        // the store afresh.
        Field prefs = OaidStorage.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void appIdentityComesFromManifestMetadataAndChannelReader() throws Exception {
        // With no metadata set, the channel reads as "default".
        assertEquals("default", AppInfo.getChannel(app));
        Bundle metaData = new Bundle();
        metaData.putString("APP_CHANNEL", "store");
        metaData.putString("application_identity", "shell");
        // Metadata is placed on the installed package's application info, where the AppInfo
        // getters read it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        assertEquals("store", AppInfo.getChannel(app));
        assertEquals("shell", AppInfo.getAppIdentity(app));
        // Absent values, including the IMEI, come back as empty strings rather than null.
        assertEquals("", AppInfo.getAppExtra(app));
        assertEquals("", AppInfo.getImei(app));
        // The first value of the screen-size pair equals the reported width.
        assertEquals(AppInfo.getScreenWidth(app), (int) AppInfo.getScreenSize(app).first);

        // The ID is URL-safe Base64 of 16 bytes whose first four hold epoch seconds, big-endian.
        byte[] requestId = Base64.decode(AppInfo.generateRequestId(), Base64.URL_SAFE);
        assertEquals(16, requestId.length);
        // The first byte is masked as a long so that shifting it by 24 cannot go negative. For
        // example, bytes 00 00 01 00 give 256.
        long seconds = ((requestId[0] & 0xffL) << 24) | ((requestId[1] & 0xff) << 16) | ((requestId[2] & 0xff) << 8) | (requestId[3] & 0xff);
        // A gap under 5 seconds is allowed between the embedded time and now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);
    }

    @Test
    public void deviceIdIsNamedAfterTheAndroidIdAndKept() throws Exception {
        // Clears both the singleton and the static UUID, so the ID is derived again rather than
        // read from memory.
        Field field = DeviceId.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        DeviceId.deviceUuid = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        UUID id = DeviceId.getInstance(app).getDeviceUuid();

        // The expected ID is the name-based UUID of the ANDROID_ID's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes(StandardCharsets.UTF_8)), id);
        // The derived ID is persisted under "device_id" in preferences of the same name.
        assertEquals(id.toString(), app.getSharedPreferences("device_id", 0).getString("device_id", null));
    }

    @Test
    public void oaidIsReadFromTheVendorServiceAndStoredEncrypted() throws Exception {
        // The maker chooses which vendor service the fetcher binds to.
        ShadowBuild.setManufacturer("samsung");
        String oaid = "5f2a9c41-7e3b-4d18-a6c0-93b1e7d2f485";
        installService("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService",
                "com.samsung.android.deviceidservice.IDeviceIdService", oaid);

        OaidFetcher fetcher = new OaidFetcher();
        fetcher.getOaid(app);
        // Polls at most 300 times with 10 ms sleeps, idling the main looper so the service
        // connection callbacks can run.
        for (int i = 0; i < 300 && !OaidStorage.isMsaSupported(app); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(oaid, OaidStorage.getOaid(app));
        // A later fetch returns the stored value.
        assertEquals(oaid, fetcher.getOaid(app));
        SharedPreferences raw = app.getSharedPreferences("clutils_pref", 0);
        // The raw preference values never contain the OAID in plain text.
        assertFalse(raw.getAll().toString().contains(oaid));
    }

    @Test
    public void unknownMakerOrMissingServiceIsStoredAsUnsupported() {
        // No service is installed for this maker, so the fetch ends with support stored as false
        // under "msa_support".
        ShadowBuild.setManufacturer("asus");
        new OaidFetcher().getOaid(app);
        assertFalse(OaidStorage.isMsaSupported(app));
        assertTrue(app.getSharedPreferences("clutils_pref", 0).contains("msa_support"));

        ShadowBuild.setManufacturer("unknown-maker");
        // For a maker with no known service, the fetch returns an empty string.
        assertEquals("", new OaidFetcher().getOaid(app));
        assertFalse(OaidStorage.isMsaSupported(app));
    }

    /** Installs a vendor identifier service that answers the OAID call with the given id. */
    private void installService(String packageName, String className, String descriptor, String oaid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package so the vendor service looks installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Fails the call unless the caller wrote the expected interface descriptor.
                // Transaction code 1 answers with the OAID; any other code answers with null.
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeString(code == 1 ? oaid : null);
                return true;
            }
        };
        ComponentName component = new ComponentName(packageName, className);
        // Any bind to this class name is handed the fake Binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(packageName, className), component, binder);
    }
}
