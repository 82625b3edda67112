/*
 * Stand-in for PermissionListener of captain_miao's grantap, because no registry serves it:
 * the answer CheckPermission gives.
 */
package com.example.captain_miao.grantap.listeners;

public interface PermissionListener {
    void permissionGranted();

    void permissionDenied();
}
