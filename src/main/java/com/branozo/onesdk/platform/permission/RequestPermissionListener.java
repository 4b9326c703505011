package com.branozo.onesdk.platform.permission;

/**
 * Result of a PermissionHelper request: 100 granted, 200 cancelled, 301 denied (can ask again),
 * 302 denied for good. des is "granted", "cancel" or the denied permission names.
 */
public interface RequestPermissionListener {
    void requestComplete(int code, String des);
}
