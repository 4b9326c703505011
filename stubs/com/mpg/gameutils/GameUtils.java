/*
 * Stand-in for the vendor game-utils library (not served by any registry): it only logs the gaming
 * info that the game reports.
 */
package com.mpg.gameutils;

import android.util.Log;

public class GameUtils {
    private static final String TAG = "GameUtils";

    public static void sendGamingInfo(int type, String info) {
        Log.i(TAG, "sendGamingInfo " + type + " " + info);
    }
}
