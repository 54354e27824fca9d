/*
 * Immutable outcome of one permission with public final fields; the two-argument constructor
 * passes false for shouldShowRationale, so only the three-argument form can mark a rationale.
 */
package com.pelrizo.support.permission.model;

/**
 * The outcome for one permission. shouldShowRationale is true when the user refused without
 * choosing "don't ask again", so the app may explain and ask again.
 */
public class PermissionResult {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted) {
        this(name, granted, false);
    }

    public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }
}
