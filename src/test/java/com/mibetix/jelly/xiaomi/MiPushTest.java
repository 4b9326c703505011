/*
 * Tests push registration. Launching the game must register and store the id that MiPushClient
 * reports under the "register_id" preference. A direct registerPush with an empty key must store
 * nothing. Both idle the main looper because the register result is handled there.
 */
package com.mibetix.jelly.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branozo.client.jni.DeviceManager;
import com.branozo.testsupport.GameStart;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiPushTest {

    /** The game start registers with the manifest's app id/key and the receiver stores the register id. */
    @Test
    public void gameStartStoresRegisterId() {
        Application app = RuntimeEnvironment.getApplication();
        GameStart.launch();
        shadowOf(Looper.getMainLooper()).idle();
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        // The stored id is read back through DeviceManager, the same preference store the game
        // uses.
        assertEquals(regId, DeviceManager.getStringSharedPreferences("register_id", null));
    }

    /** A failed register result (no app key) stores nothing. */
    @Test
    public void failedRegisterStoresNothing() {
        Application app = RuntimeEnvironment.getApplication();
        MiPushClient.registerPush(app, "2882303761500000001", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The default "none" tells an absent key apart from a stored empty string.
        assertEquals("none", DeviceManager.getStringSharedPreferences("register_id", "none"));
    }
}
