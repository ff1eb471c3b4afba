/*
 * PermissionsFragment calls these methods from its onRequestPermissionsResult, in the order
 * described below, once for each system result.
 */
package com.u2020.sdk.permissions;

/**
 * Outcome of a Permissions request: onNext per permission, then onComplete with the denied names
 * joined by "," ("" when none), then onGranted or onDenied.
 */
public interface PermissionsObserver {

    void onNext(Permission permission);

    void onComplete(String deniedPermissions);

    void onGranted();

    void onDenied();
}
