/*
 * Runs one permission round for PermissionManager. requestPermissions checks each configured name,
 * records the ones already granted and asks the system only for the rest under request code 1002.
 * onRequestPermissionsResult sorts the answer into granted, rationale and denied lists and reports
 * them. The three lists are fields kept between the two calls, so names granted before the request
 * are reported together with the ones granted in the dialog. Every path through
 * onRequestPermissionsResult ends with PermissionManager.reset.
 */
package com.pelrizo.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.pelrizo.support.permission.model.PermissionResult;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    // 逐项回调的请求码
    private static final int REQUEST_PERMISSION_DIALOG_CODE = 1001;
    // 汇总回调的请求码
    private static final int REQUEST_PERMISSION_CODE = 1002;

    /**
     * 存放被拒绝短时间禁止的申请
     */
    List<PermissionResult> rationalePermissions;
    /**
     * 存放被拒绝的申请
     */
    List<PermissionResult> deniedPermissions;
    /**
     * 存放通过的申请
     */
    List<PermissionResult> grantedPermissions;



    public void requestPermissions(LifecycleOwner owner) {
        List<String> listPermissionsNeeded = new ArrayList<>();


        // The lists are cleared here, at the start of a round, so leftovers from the previous
        // round never mix in.
        if (rationalePermissions == null) {
            rationalePermissions = new ArrayList<>();
        } else rationalePermissions.clear();
        if (deniedPermissions == null) {
            deniedPermissions = new ArrayList<>();
        } else deniedPermissions.clear();
        if (grantedPermissions == null) {
            grantedPermissions = new ArrayList<>();
        } else grantedPermissions.clear();

        String[] permissions = PermissionManager.getInstance().getPermissions();

        if (permissions==null||permissions.length==0) {
            throw new IllegalArgumentException("list is not null or size 0");
        }

        if (owner instanceof FragmentActivity) {
            for (String p : permissions) {
                // A FragmentActivity owner is itself the Context used for the check.
                int result = ContextCompat.checkSelfPermission((Context) owner, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                } else {
                    grantedPermissions.add(new PermissionResult(p, true));
                }
            }
        } else if (owner instanceof Fragment) {
            Activity hostActivity = ((Fragment) owner).getActivity();
            // A detached fragment cannot ask: the round ends with onFinished and a reset.
            if(hostActivity==null) {
                PermissionManager.getInstance().notifyFinished();
                PermissionManager.getInstance().reset();
                return;
            }
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(hostActivity, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                } else {
                    grantedPermissions.add(new PermissionResult(p, true));
                }
            }
        }

        // Example: with names {CAMERA, LOCATION} and only CAMERA granted, the granted list has
        // size 1 against 2, so the round continues and only LOCATION is requested. When every name
        // is granted, no dialog is shown and the round ends here.
        if(grantedPermissions!=null&&grantedPermissions.size()==permissions.length){
            PermissionManager.getInstance().notifyGrantedList(grantedPermissions);
            PermissionManager.getInstance().notifyFinished();
            PermissionManager.getInstance().reset();
            return;
        }

        String[] newPermissions = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);

        if (newPermissions.length != 0) {
            if (owner instanceof FragmentActivity) {
                // Request code 1002 sends the answer to the grouped list callbacks.
                ActivityCompat.requestPermissions((Activity) owner, newPermissions, REQUEST_PERMISSION_CODE);
            } else if (owner instanceof Fragment) {
                ((Fragment) owner).requestPermissions(newPermissions, REQUEST_PERMISSION_CODE);
            }
        } else {
            // Reached only when owner is neither a FragmentActivity nor a Fragment, since then
            // nothing was checked; the round ends with no callback.
            PermissionManager.getInstance().reset();
        }
    }

    /**
     * activity is used only to ask whether a denied permission should show a rationale.
     */
    public void onRequestPermissionsResult(Activity activity, final int requestCode, String permissions[], int[] grantResults) {
        // The lists are null if this instance never ran requestPermissions.
        if (rationalePermissions == null) {
            rationalePermissions = new ArrayList<>();
        }
        if (deniedPermissions == null) {
            deniedPermissions = new ArrayList<>();
        }
        if (grantedPermissions == null) {
            grantedPermissions = new ArrayList<>();
        }
        // Any other request code falls through to the reset at the end, with no callback.
        switch (requestCode) {
            case REQUEST_PERMISSION_DIALOG_CODE: {
                // If request is cancelled, the result arrays are empty.
                // Notify each listener who has been bound to a permission.
                if (grantResults.length <= 0) {
                    // A cancelled request ends the round without calling onFinished.
                    PermissionManager.getInstance().reset();
                    return;
                }

                // Each index pairs permissions[i] with grantResults[i]. Results go one by one to
                // the item listener and are not collected into the lists.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        PermissionManager.getInstance().notifyGranted(new PermissionResult(permissions[i], true));
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        // The permission was denied, but the system still allows asking again, so
                        // the result is flagged for a rationale.
                        PermissionManager.getInstance().notifyRationale(new PermissionResult(permissions[i], false, true));
                    } else {
                        // The permission was denied and there is no rationale to show, so it is
                        // reported with both flags false.
                        PermissionManager.getInstance().notifyDenied(new PermissionResult(permissions[i], false, false));
                    }
                }
                break;
            }
            case REQUEST_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                // Notify each listener who has been bound to a permission.
                if (grantResults.length <= 0) {
                    PermissionManager.getInstance().reset();
                    return;
                }

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Appended to a list that may already hold names found granted in
                        // requestPermissions.
                        grantedPermissions.add(new PermissionResult(permissions[i], true));
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        //这说明用户没有勾选不再提示,告诉用户为什么要这些权限，多次申请
                        rationalePermissions.add(new PermissionResult(permissions[i], false, true));
                    } else {
                        //用户点击了拒绝和已勾选不再提示，这里需要告诉用户，让他手动设置权限
                        deniedPermissions.add(new PermissionResult(permissions[i], false, false));
                    }
                }
            }
            // The lists are reported in a fixed order of granted, rationale, then denied, and
            // empty ones are skipped; onFinished follows in every case.
            if (grantedPermissions != null && grantedPermissions.size() != 0)
                PermissionManager.getInstance().notifyGrantedList(grantedPermissions);
            if (rationalePermissions != null && rationalePermissions.size() != 0)
                PermissionManager.getInstance().notifyRationaleList(rationalePermissions);
            if (deniedPermissions != null && deniedPermissions.size() != 0)
                PermissionManager.getInstance().notifyDeniedList(deniedPermissions);

            PermissionManager.getInstance().notifyFinished();
            break;
        }
        // Ends the round for either request code or an unknown one, so listeners set for this
        // round are not reused.
        PermissionManager.getInstance().reset();
    }
}
