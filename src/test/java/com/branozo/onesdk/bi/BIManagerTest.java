/*
 * Checks the BI event pipeline against a LocalHttp server that answers the log path. Events from
 * the game, the register and install calls, purchases and sessions are posted as JSON bodies, and
 * user keys are stored in the OneSDK preference file. The BIManager singleton is cleared by
 * reflection before each test. events(n) polls the recorded requests, indexes them by event and
 * status, and fails unless exactly n arrived. The last test shows that events sent before init are
 * dropped and that an event is not sent while agree_privacy is false.
 */
package com.branozo.onesdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.ControllerActivity;
import com.branozo.jelly.CrashManager;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.LocalHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BIManagerTest {
    private static final String BI_PATH = "/onesdk/v1/log";
    private Application app;
    private LocalHttp server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = BIManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static instance to null drops any manager built by an earlier test.
        instance.set(null, null);
        server = LocalHttp.start();
        // Every post to the log path is answered with code 0.
        server.answer(BI_PATH, 200, "{\"code\":0}");
        server.install(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The BI events received, keyed "event/status"; waits up to 5 s for n of them and checks there are n. */
    private Map<String, JSONObject> events(int n) throws Exception {
        Map<String, JSONObject> byKey = new HashMap<>();
        long end = System.currentTimeMillis() + 5000;
        List<String> bodies = new ArrayList<>();
        do {
            // Sleeps before each read, and rebuilds the list each round from every request
            // received so far.
            Thread.sleep(50);
            bodies.clear();
            for (LocalHttp.Req req : server.requests()) {
                if (req.path.equals(BI_PATH)) {
                    bodies.add(req.body);
                }
            }
        } while (bodies.size() < n && System.currentTimeMillis() < end);
        // Fewer than n at the deadline fails, and so does more than n; the bodies are the failure
        // message, so a wrong count shows what arrived.
        assertEquals(bodies.toString(), n, bodies.size());
        for (String body : bodies) {
            JSONObject event = new JSONObject(body);
            // optString gives "" when status is missing, so keys such as "level_up/" end in a
            // slash; a duplicate key keeps the last body.
            byKey.put(event.getString("event") + "/" + event.optString("status"), event);
        }
        return byKey;
    }

    private void agreePrivacy(boolean agreed) {
        // Writes agree_privacy directly, so the agreement can be switched between two events
        // without any dialog.
        app.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("agree_privacy", agreed).commit();
    }

    /** Game events, the register/install events, IAP and session events reach the BI server with the user keys. */
    @Test
    public void eventsReachServerWithUserKeys() throws Exception {
        ActivityController<JellyActivity> game = GameStart.launch();
        DeviceManager.setGameUserId("u42");
        DeviceManager.trackOneSDKEvent("{\"event\":\"level_up\",\"lv\":3}");
        DeviceManager.trackRegisterServiceTime("{\"serviceTime\":\"1700000000\",\"userId\":\"u42\"}");
        DeviceManager.recordUserIdInstall("u42");
        ControllerActivity.startPurchase("{\"channel\":\"31\",\"orderId\":\"o-1\",\"productId\":\"gold1\"}");
        // Idling runs work that the purchase posted to the main looper, so its result event is
        // sent before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing the game ends the session and sends the session-end event.
        game.pause();

        // the purchase start, then its result (the stand-in answers unpaid)
        Map<String, JSONObject> events = events(7);
        // Seven events: session start, level_up, register, install uid, purchase start and fail,
        // and session end.
        JSONObject start = events.get("a_session/start");
        // Token, platform "31", region "cn" and package are not in any call above; they are added
        // to each event.
        assertEquals("jelly-xiaomi-token", start.getString("token"));
        assertEquals("31", start.getString("platform"));
        assertEquals("cn", start.getString("region"));
        assertEquals(app.getPackageName(), start.getString("package"));
        assertEquals(3, events.get("level_up/").getInt("lv"));
        assertEquals("u42", events.get("level_up/").getString("uid"));
        // The input's serviceTime arrives as service_time.
        assertEquals("1700000000", events.get("a_register/").getString("service_time"));
        assertEquals("u42", events.get("a_install_uid/").getString("uid"));
        assertEquals("gold1", events.get("a_iap/start").getString("product"));
        assertEquals("o-1", events.get("a_iap/fail").getString("order"));
        assertEquals("u42", events.get("a_session/end").getString("uid"));
    }

    /** The user keys land in OneSDKPrefsFile, and the next game start hands the uid to crash reports. */
    @Test
    public void userKeysAreStoredAndReadOnStart() throws Exception {
        GameStart.launch();
        DeviceManager.setGameUserId("u7");
        DeviceManager.setGameUserLevel("30");
        DeviceManager.setWechatId("wx-u7");
        DeviceManager.setGameCertPi("pi-7");
        DeviceManager.setCertMode("2");
        DeviceManager.setSSOGameToken("sso-7");
        SharedPreferences prefs = app.getSharedPreferences("OneSDKPrefsFile", Context.MODE_PRIVATE);
        assertEquals("u7", prefs.getString("onesdk.game.uid", null));
        assertEquals("30", prefs.getString("onesdk.game.level", null));
        assertEquals("wx-u7", prefs.getString("onesdk.wechat.id", null));
        assertEquals("pi-7", prefs.getString("onesdk.game.pi", null));
        assertEquals("2", prefs.getString("onesdk.game.cert.mode", null));
        assertEquals("sso-7", prefs.getString("onesdk.sso.game.token", null));

        Field userName = CrashManager.class.getDeclaredField("s_userName");
        userName.setAccessible(true);
        // s_userName is cleared and the game started again, so the "u7" found afterwards must have
        // been read on start, not left over in memory.
        userName.set(null, "");
        GameStart.launch();
        assertEquals("u7", userName.get(null));
    }

    /** A session end closes only an open session, with its length in seconds; a second end sends nothing. */
    @Test
    public void sessionEndClosesOpenSessionOnce() throws Exception {
        ActivityController<JellyActivity> game = GameStart.launch();
        // Advancing the looper 5 s makes the session last 5 s of looper time, which is the
        // duration expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        DeviceManager.exit();
        // exit() closes the session first, so the pause that follows finds no open session.
        game.pause();
        JSONObject end = events(2).get("a_session/end");
        assertEquals(5, end.getLong("duration"));
        Thread.sleep(200);
        // After a further 200 ms there are still exactly two events, so the pause sent no second
        // end.
        assertEquals(2, events(2).size());
    }

    /** strictPrivacyMode 1: nothing leaves before the privacy agreement; before init events are dropped, not thrown. */
    @Test
    public void eventsWaitForInitAndPrivacyAgreement() throws Exception {
        // No game has started yet, so the manager is uninitialised; these calls must neither throw
        // nor later reach the server.
        DeviceManager.trackOneSDKEvent("{\"event\":\"before_init\"}");
        DeviceManager.recordUserIdInstall("u1");
        BIManager.getInstance().recordSessionLog(false);

        GameStart.launch().pause();
        agreePrivacy(false);
        DeviceManager.trackOneSDKEvent("{\"event\":\"not_agreed\"}");
        agreePrivacy(true);
        DeviceManager.trackOneSDKEvent("{\"event\":\"agreed\"}");

        // Three events are expected: agreed and two more from this start and pause.
        Map<String, JSONObject> events = events(3);
        assertTrue(events.containsKey("agreed/"));
        assertFalse(events.containsKey("not_agreed/"));
        assertFalse(events.containsKey("before_init/"));
    }
}
