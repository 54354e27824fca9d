/*
 * Process-wide holder for the current permission round: the permission names, the list listener
 * set by configure and an optional per-item listener. PermissionRequester reads the names and
 * reports through the notify methods, and each of these does nothing when its listener is null.
 * reset ends a round by dropping both listeners, so a round needs configure before request.
 */
package com.pelrizo.support.permission;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pelrizo.support.permission.listener.ItemPermissionListener;
import com.pelrizo.support.permission.listener.PermissionListener;
import com.pelrizo.support.permission.model.PermissionResult;

import java.util.List;

public class PermissionManager {


    private static PermissionManager instance;
    /**
     * Static, so one requester and its result lists are shared by every caller; getInstance
     * creates it alongside the instance.
     */
    private static PermissionRequester requester;

    public static PermissionManager getInstance() {
        if (instance == null) instance = new PermissionManager();
        if (requester == null) requester = new PermissionRequester();
        return instance;
    }

    /**
     * Not cleared by reset, so the names remain until the next configure.
     */
    private String[] permissions;

    public String[] getPermissions() {
        return permissions;
    }

    public void request(LifecycleOwner lifecycleOwner) {
        requester.requestPermissions(lifecycleOwner);
    }

    public void configure(@NonNull PermissionListener permissionListener, String... permissions) {
        this.listListener = permissionListener;
        this.permissions = permissions;
    }

    /**
     * Called when a round ends, so a later result reaches no listener until configure or
     * setItemListener is called again.
     */
    public void reset() {
        itemListener = null;
        listListener = null;
    }

    public void notifyRationale(PermissionResult permission) {
        if (getItemListener() != null)
            getItemListener().onRationale(permission);
    }

    public void notifyDenied(PermissionResult permission) {
        if (getItemListener() != null)
            getItemListener().onDenied(permission);
    }


    private ItemPermissionListener itemListener;
    /**
     * Set by configure. PermissionRequester reports grouped results to it, while the item listener
     * gets one call per permission.
     */
    private PermissionListener listListener;

    public ItemPermissionListener getItemListener() {
        return itemListener;
    }

    /**
     * Receives the per-item results (request code 1001) until the next reset.
     */
    public void setItemListener(ItemPermissionListener itemListener) {
        this.itemListener = itemListener;
    }

    public PermissionListener getListListener() {
        return listListener;
    }

    public void notifyGranted(PermissionResult permission) {
        if (getItemListener() != null)
            getItemListener().onGranted(permission);
    }

    public void notifyRationaleList(List<PermissionResult> permissions) {
        if (getListListener() != null)
            getListListener().onRationaleList(permissions);
    }

    public void notifyDeniedList(List<PermissionResult> permissions) {
        if (getListListener() != null)
            getListListener().onDeniedList(permissions);
    }

    public void notifyGrantedList(List<PermissionResult> permissions) {
        if (getListListener() != null)
            getListListener().onGrantedList(permissions);
    }

    public void notifyFinished() {
        if (getListListener() != null)
            getListListener().onFinished();
    }

    /**
     * The requester routes by request code: 1001 goes to the item listener and 1002 to the list
     * listener.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        requester.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
