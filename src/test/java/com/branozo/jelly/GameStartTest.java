/*
 * Checks what the game activity's start does with stored state and with its launch intent. A game
 * user id and level saved in the Cocos2dx preference file are copied into the OneSDK preference
 * file. The intent's task id and its ACTION_VIEW link are handed to native callbacks, which
 * NativeCalls records by name. The first test also redelivers an intent through newIntent to show
 * the forwarding runs again. The second test shows that a "0" user, a missing task id and a
 * non-VIEW action together leave nothing stored or forwarded.
 */
package com.branozo.jelly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Recorded native calls are cleared first, so lists such as the two-entry
        // sendNotificationBI list hold only this test's calls.
        NativeCalls.clear();
    }

    /**
     * Writes the user the way the engine's preference file holds it. commit() is synchronous, so
     * the values are in place before the activity reads them.
     */
    private void storeGameUser(String uid, int level) {
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("user_id", uid).putInt("user_level", level).commit();
    }

    private SharedPreferences oneSdk() {
        return app.getSharedPreferences("OneSDKPrefsFile", Context.MODE_PRIVATE);
    }

    /** The start stores the game's user, forwards the task id and the app link, and so does a new intent. */
    @Test
    public void startStoresUserAndForwardsTaskAndAppLink() {
        storeGameUser("10086", 12);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jelly://open/level?id=3"), app, JellyActivity.class);
        intent.putExtra("taskid", "task-1");
        ActivityController<JellyActivity> game = GameStart.launch(intent);

        assertEquals("10086", oneSdk().getString("onesdk.game.uid", null));
        // The level was stored as an int but is read back from the OneSDK file as the string "12".
        assertEquals("12", oneSdk().getString("onesdk.game.level", null));
        assertEquals(Collections.singletonList("task-1"), NativeCalls.of("sendNotificationBI"));
        assertEquals(Collections.singletonList("jelly://open/level?id=3"), NativeCalls.of("getDataAppLinks"));

        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("jelly://open/shop"), app, JellyActivity.class);
        // This intent uses the key "taskId" while the first used "taskid"; task-2 is only appended
        // if both spellings are read.
        next.putExtra("taskId", "task-2");
        game.newIntent(next);
        assertEquals(Arrays.asList("task-1", "task-2"), NativeCalls.of("sendNotificationBI"));
        // last() checks only the newest link, while the list above checks every link forwarded so
        // far.
        assertEquals("jelly://open/shop", NativeCalls.last("getDataAppLinks"));
    }

    /** No user ("0"), no task id and no ACTION_VIEW: nothing is stored or forwarded. */
    @Test
    public void startWithoutUserTaskOrLinkForwardsNothing() {
        storeGameUser("0", 5);
        // The intent carries data but no action; the empty getDataAppLinks list shows the link is
        // passed on only with ACTION_VIEW.
        Intent intent = new Intent(app, JellyActivity.class);
        intent.setData(Uri.parse("jelly://open/ignored"));
        GameStart.launch(intent);

        assertFalse(oneSdk().contains("onesdk.game.uid"));
        assertFalse(oneSdk().contains("onesdk.game.level"));
        assertTrue(NativeCalls.of("sendNotificationBI").isEmpty());
        assertTrue(NativeCalls.of("getDataAppLinks").isEmpty());
    }
}
