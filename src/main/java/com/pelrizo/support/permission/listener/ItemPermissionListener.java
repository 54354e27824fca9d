/*
 * Three callbacks, one per outcome, each given the PermissionResult of the single permission it
 * reports.
 */
package com.pelrizo.support.permission.listener;

import com.pelrizo.support.permission.model.PermissionResult;

/**
 * Results reported one permission at a time.
 */
public interface ItemPermissionListener {

    void onGranted(PermissionResult permission);

    void onDenied(PermissionResult permission);

    void onRationale(PermissionResult permission);
}
