/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the activity hand-over and the UserDefault
 * store, which the engine keeps on Android in the SharedPreferences file "Cocos2dxPrefsFile".
 * The native stand-in reads and writes the game's user defaults through these methods.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * preInit and init both just store the application context. Before either runs, each getter
 * returns its default and each setter does nothing. Writes go through apply, which saves to disk
 * asynchronously, so a read straight after a write still sees the new value from the same
 * in-memory store.
 */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext = null;

    public static void preInit(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext == null ? null : sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static float getFloatForKey(String key, float defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getFloat(key, defaultValue);
    }

    public static String getStringForKey(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void setIntegerForKey(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void setFloatForKey(String key, float value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public static void setStringForKey(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
