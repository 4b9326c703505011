/*
 * Starts JellyActivity under Robolectric with "agree_privacy" already true in
 * "privacy_preferences", so any startup check of that flag passes; both overloads share the same
 * path.
 */
package com.branozo.testsupport;

import android.content.Context;
import android.content.Intent;

import com.branozo.jelly.JellyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game activity as the splash leaves it: privacy agreed, then created, started, resumed. */
public final class GameStart {
    private GameStart() {
    }

    public static ActivityController<JellyActivity> launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), JellyActivity.class));
    }

    public static ActivityController<JellyActivity> launch(Intent intent) {
        // commit() writes synchronously, so the flag is stored before setup() creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("agree_privacy", true).commit();
        return Robolectric.buildActivity(JellyActivity.class, intent).setup();
    }
}
