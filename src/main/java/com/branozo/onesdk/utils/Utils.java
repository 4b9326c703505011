package com.branozo.onesdk.utils;

import com.branozo.client.jni.DeviceManager;

/**
 * Small helpers shared by the shell.
 */
public class Utils {
    /**
     * True when the class can be loaded. Optional SDKs are detected this way.
     */
    public static boolean hasClass(String className) {
        return DeviceManager.hasClass(className);
    }
}
