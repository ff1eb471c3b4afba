/*
 * PermissionsFragment checks for this subtype and calls the extra method first, before any onNext.
 */
package com.u2020.sdk.permissions;

/**
 * PermissionsObserver that also receives the raw system result before it is split up.
 */
public interface PermissionsObserver2 extends PermissionsObserver {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
