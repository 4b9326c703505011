package com.branozo.onesdk.android;

import android.app.Application;

/**
 * The shell's Application base. The game's own application (JellyApplication) adds its start-up
 * work on top of it.
 */
public class MFApplication extends Application {
}
