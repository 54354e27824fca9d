/*
 * Tests PermissionHelper and PermissionManager on a Robolectric FragmentActivity. Permission state
 * is staged through shadows: some permissions granted, rationale flags set. A request is then made
 * and the result fed back, either through PermissionHelper.dispatchResult or through the
 * activity's own result callback. Each listener call appends "kind:SHORTNAME" to heard, so a test
 * compares one ordered list covering granted, rationale and denied reports and the final finished
 * call. Further tests cover held permissions answered without asking, rejection of an empty array,
 * and result codes that are delivered once or dropped.
 */
package com.pelrizo.support.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.pelrizo.support.permission.listener.ItemPermissionListener;
import com.pelrizo.support.permission.listener.PermissionListener;
import com.pelrizo.support.permission.model.PermissionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * setup() drives the activity through create, start and resume, so it can issue permission
     * requests.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /**
     * Keeps the text after the last dot, e.g. android.permission.CAMERA becomes "CAMERA".
     */
    private void hear(String kind, List<PermissionResult> permissions) {
        for (PermissionResult p : permissions) {
            heard.add(kind + ":" + p.name.substring(p.name.lastIndexOf('.') + 1));
        }
    }

    /**
     * The list listener records each permission of each list, then "finished" once at the end.
     */
    private final PermissionListener listener = new PermissionListener() {
        @Override public void onGrantedList(List<PermissionResult> p) { hear("granted", p); }
        @Override public void onDeniedList(List<PermissionResult> p) { hear("denied", p); }
        @Override public void onRationaleList(List<PermissionResult> p) { hear("rationale", p); }
        @Override public void onFinished() { heard.add("finished"); }
    };

    /**
     * Records in the same format as the list listener, so item and list reports compare alike.
     */
    private final ItemPermissionListener itemListener = new ItemPermissionListener() {
        @Override public void onGranted(PermissionResult p) { hear("granted", List.of(p)); }
        @Override public void onDenied(PermissionResult p) { hear("denied", List.of(p)); }
        @Override public void onRationale(PermissionResult p) { hear("rationale", List.of(p)); }
    };

    @Test
    public void activityRouteReportsEachListThenFinished() {
        // CAMERA is already held and RECORD_AUDIO has its rationale flag set before the request.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        PermissionHelper.requestPermissions(activity, new String[]{CAMERA, RECORD_AUDIO, READ_CONTACTS}, listener);

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the two permissions not yet held are put to the system request.
        assertArrayEquals(new String[]{RECORD_AUDIO, READ_CONTACTS}, asked.requestedPermissions);
        // The activity forwards its result.
        PermissionHelper.dispatchResult(activity, asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        // Both asked permissions came back denied, but RECORD_AUDIO is reported as rationale
        // because of its flag. CAMERA is reported granted without having been asked.
        assertEquals(List.of("granted:CAMERA", "rationale:RECORD_AUDIO", "denied:READ_CONTACTS", "finished"), heard);
    }

    @Test
    public void fragmentRouteReceivesTheResultItself() {
        // On this route the result reaches the listener through the activity's own callback, with
        // no dispatchResult call.
        PermissionHelper.requestPermissionsFromActivity(activity, new String[]{CAMERA}, listener);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(List.of("granted:CAMERA", "finished"), heard);
    }

    @Test
    public void heldPermissionsAreReportedWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // A held permission is reported straight away, and no system request is made.
        PermissionHelper.requestPermissions(activity, new String[]{CAMERA}, listener);
        assertEquals(List.of("granted:CAMERA", "finished"), heard);
        assertTrue(shadowOf(activity).getLastRequestedPermission() == null);
        // An empty permission array is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> PermissionHelper.requestPermissions(activity, new String[0], listener));
    }

    @Test
    public void itemCodeReachesTheItemListenerOnce() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        // Configures the manager directly with the list listener and an item listener, with no
        // request made through PermissionHelper.
        PermissionManager.getInstance().configure(listener, CAMERA);
        PermissionManager.getInstance().setItemListener(itemListener);
        String[] asked = {CAMERA, RECORD_AUDIO, READ_CONTACTS};
        int[] results = {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED};
        // Code 1001 routes results to the item listener. The second identical dispatch adds
        // nothing, and "finished" never appears.
        PermissionHelper.dispatchResult(activity, 1001, asked, results);
        PermissionHelper.dispatchResult(activity, 1001, asked, results);
        assertEquals(List.of("granted:CAMERA", "rationale:RECORD_AUDIO", "denied:READ_CONTACTS"), heard);
    }

    @Test
    public void cancelledRequestReportsNothing() {
        PermissionHelper.requestPermissions(activity, new String[]{CAMERA}, listener);
        // Code 1002 with empty arrays acts as a cancelled request. The later dispatch on the same
        // code still reports nothing.
        PermissionHelper.dispatchResult(activity, 1002, new String[0], new int[0]);
        PermissionHelper.dispatchResult(activity, 1002, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertEquals(List.of(), heard);
    }
}
