/*
 * Callbacks for a whole request round, with the results grouped into granted, denied and rationale
 * lists of PermissionResult.
 */
package com.pelrizo.support.permission.listener;

import com.pelrizo.support.permission.model.PermissionResult;

import java.util.List;

/**
 * Results of one request round, one list per outcome. A list callback fires only when its list is
 * non-empty; onFinished closes the round.
 */
public interface PermissionListener {

    void onGrantedList(List<PermissionResult> permissions);

    void onDeniedList(List<PermissionResult> permissions);

    void onRationaleList(List<PermissionResult> permissions);

    void onFinished();
}
