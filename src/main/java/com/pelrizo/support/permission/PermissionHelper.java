/*
 * Entry points that start a permission request. Both store the listener and permission names in
 * PermissionManager and then request. The request goes either through the activity itself as owner
 * or through PermissionFragment. Below Android 6.0 they skip the request and pass every name to
 * onGrantedList at once.
 */
package com.pelrizo.support.permission;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelrizo.support.permission.listener.PermissionListener;
import com.pelrizo.support.permission.model.PermissionResult;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static void requestPermissions(@NonNull Activity activity, String[] permissions, PermissionListener permissionListener) {
        // Any Activity that is not a FragmentActivity is ignored, and no callback is made.
        if (activity instanceof FragmentActivity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //兼容6.0以下的设备，Android5.*和4.*，6.0上做了权限管理的修改
                if (permissions != null && permissions.length != 0) {
                    List<PermissionResult> permissionResults = new ArrayList<>();
                    for (String permission : permissions) {
                        permissionResults.add(new PermissionResult(permission, false, false));
                    }
                    // Each result here carries both boolean flags false, and onFinished is not
                    // called on this path.
                    permissionListener.onGrantedList(permissionResults);
                }
                return;
            }
            PermissionManager.getInstance().configure(permissionListener, permissions);
            // With the activity as owner, the system's answer goes to the activity, which must
            // pass it to dispatchResult for any listener to be called.
            PermissionManager.getInstance().request(((FragmentActivity) activity));
        }
    }

    public static void requestPermissionsFromActivity(@NonNull FragmentActivity activity, String[] permissions, PermissionListener permissionListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //兼容6.0以下的设备，Android5.*和4.*，6.0上做了权限管理的修改
            if (permissions != null && permissions.length != 0) {
                List<PermissionResult> permissionResults = new ArrayList<>();
                for (String permission : permissions) {
                    permissionResults.add(new PermissionResult(permission, false, false));
                }
                permissionListener.onGrantedList(permissionResults);
            }
            return;
        }
        PermissionManager.getInstance().configure(permissionListener, permissions);
        // Here the answer comes back to PermissionFragment, which dispatches it itself.
        PermissionFragment.attach(activity);
    }


    /**
     * Forwards to the shared requester, which routes by the request codes it uses.
     */
    public static void dispatchResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
